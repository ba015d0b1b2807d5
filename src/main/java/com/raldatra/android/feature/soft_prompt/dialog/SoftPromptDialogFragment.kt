/*
 * Shows the full-screen soft prompt dialog and plays a staged entrance animation once the layout
 * has been measured. The host must inject the interactions callback and the SGP redirect helper
 * before the view is created. The fragment reports display, click and close to the interactions
 * and uses the helper for button text and for the intents its two action buttons launch. Every
 * dismissal, including one from a button, goes through onDismiss and reports a close.
 */
package com.raldatra.android.feature.soft_prompt.dialog

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import com.raldatra.android.R
import com.raldatra.android.app.BaseFragment
import com.raldatra.android.databinding.SoftPromptDialogBinding
import com.raldatra.android.feature.soft_prompt.sgp_resolver.SgpAppRedirect
import com.raldatra.android.text.HtmlUtils

internal class SoftPromptDialogFragment : BaseFragment() {

    /**
     * Must be set through setSgpAppRedirect before onViewCreated or onDismiss runs; otherwise the
     * lateinit access throws.
     */
    private lateinit var sgpAppRedirectHelper: SgpAppRedirect
    /**
     * Must be set through setInteractions before the view is created; retainInstance keeps both
     * injected fields across configuration changes.
     */
    private lateinit var interactions: SoftPromptInteractions
    private val handler = Handler()
    private var _binding: SoftPromptDialogBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; once _binding is cleared this throws a
     * NullPointerException.
     */
    private val binding: SoftPromptDialogBinding
        get() = _binding!!

    /**
     * Holds the running entrance sequence so that onDestroyView can cancel it;
     * playEntranceAnimation replaces it each time it runs.
     */
    private var animatorSet: AnimatorSet = AnimatorSet()

    private fun createIconFadeAnimation(): AnimatorSet {
        val iconFade = ObjectAnimator.ofFloat(binding.softPromptButtons, View.ALPHA, 1f)
            .setDuration(500L)
        val iconFadeSet = AnimatorSet().apply {
            interpolator = DecelerateInterpolator()
            play(iconFade)
            startDelay = 200L
        }
        return iconFadeSet
    }

    private fun createTitleFadeAnimation(): AnimatorSet {
        val titleFade = ObjectAnimator.ofFloat(binding.softPromptBody, View.ALPHA, 1f)
            .setDuration(500L)
        val titleFadeSet = AnimatorSet().apply {
            interpolator = DecelerateInterpolator()
            play(titleFade)
            startDelay = 200L
        }
        return titleFadeSet
    }

    private fun createSubtitleFadeAnimation(): AnimatorSet {
        val titleFade = ObjectAnimator.ofFloat(binding.title, View.ALPHA, 1f)
            .setDuration(1500L)
        val titleFadeSet = AnimatorSet().apply {
            interpolator = DecelerateInterpolator()
            play(titleFade)
        }
        return titleFadeSet
    }

    private fun createSlideAnimation(originalY: Float): AnimatorSet {
        val slide = ObjectAnimator.ofFloat(binding.title, View.Y, originalY)
            .setDuration(300L)
        return AnimatorSet().apply {
            interpolator = DecelerateInterpolator()
            play(slide)
        }
    }

    /**
     * Returns the Y at which the title is vertically centered in softPrompt; e.g. softPrompt 1,000
     * px and title 100 px give 500 - 50 = 450, with integer halving.
     */
    private fun computeSlideTargetY(): Float {
        val verticalCenter: Int = binding.softPrompt.height / 2
        val titleHalf: Int = binding.title.height / 2
        return (verticalCenter - titleHalf).toFloat()
    }

    /**
     * Hides all three parts and parks the title at the center, then plays the title fade-in (1,500
     * ms), the slide back (300 ms), the body fade (200 + 500 ms) and the buttons fade (200 + 500
     * ms), about 3,200 ms in all.
     */
    private fun playEntranceAnimation() {
        binding.title.alpha = 0f
        binding.softPromptBody.alpha = 0f
        binding.softPromptButtons.alpha = 0f
        // Must be read before the title is moved on the next line, or the slide would target the
        // center.
        val originalY = binding.title.y
        binding.title.y = computeSlideTargetY()
        val titleFadeSet = createSubtitleFadeAnimation()
        val slideSet = createSlideAnimation(originalY)
        val titleSet = createTitleFadeAnimation()
        val iconFadeSet = createIconFadeAnimation()
        animatorSet = AnimatorSet()
        animatorSet.playSequentially(titleFadeSet, slideSet, titleSet, iconFadeSet)
        animatorSet.start()
    }

    /**
     *
     * Sets interactions
     *
     * @param interactions - [SoftPromptInteractions]
     *
     */
    fun setInteractions(interactions: SoftPromptInteractions) {
        this.interactions = interactions
    }

    /**
     *
     * Sets redirect helper
     *
     * @param sgpAppRedirectHelper - [SgpAppRedirect]
     *
     */
    fun setSgpAppRedirect(sgpAppRedirectHelper: SgpAppRedirect) {
        this.sgpAppRedirectHelper = sgpAppRedirectHelper
    }

    init {
        this.setStyle(STYLE_NORMAL, R.style.DialogFragmentFullScreenTheme)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = SoftPromptDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        val dialog = dialog
        // For a retained instance, clearing the dismiss message keeps view teardown from
        // delivering onDismiss, which would otherwise report a close and reschedule the prompt.
        if (dialog != null && retainInstance) {
            dialog.setDismissMessage(null)
        }
        // Pending handler work and running animators would otherwise touch the binding after it is
        // nulled below.
        handler.removeCallbacksAndMessages(null)
        animatorSet.cancel()
        _binding = null
        super.onDestroyView()
    }

    /**
     * Runs for every dismissal, so each button's dismiss() call also reports a close and stores a
     * new schedule through onClosed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        interactions.onClosed(sgpAppRedirectHelper.isSgpInstalled())
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // View heights are known only after layout, and computeSlideTargetY needs them; removing
        // the listener first makes the animation play once rather than on every layout pass.
        binding.softPrompt.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    binding.softPrompt.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    playEntranceAnimation()
                }
            }
        )
        binding.signInBusiness.setText(
            HtmlUtils.fromHtml(getString(R.string.ui_activeSoftPush_sign_in_button_updated))
        )
        // Runs on every view creation, so a retained instance that recreates its view reports a
        // display again.
        interactions.onDisplayed(sgpAppRedirectHelper.isSgpInstalled())
        binding.downloadLater.setOnClickListener {
            dismiss()
        }
        // Text and target come from the redirect helper; one tap reports both a click here and a
        // close through onDismiss.
        binding.getNewApp.run {
            text = sgpAppRedirectHelper.getButtonText()
            setOnClickListener {
                dismiss()
                interactions.onClicked(sgpAppRedirectHelper.isSgpInstalled())
                startActivity(
                    sgpAppRedirectHelper.getOpenAppIntent().intent
                )
            }
        }

        binding.signInBusiness.setOnClickListener {
            dismiss()
            // Passes 31204 as the request code; context!! throws if the fragment is detached.
            startActivityForResult(
                sgpAppRedirectHelper.getSignInIntent(context!!).intent,
                31204
            )
        }
    }

}
