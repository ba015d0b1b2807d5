/*
 * Shows carrier icons in a horizontal RecyclerView that appears endless, because the adapter
 * reports Integer.MAX_VALUE items and maps each position back onto the carrier list with a modulo.
 * setCarriers installs the adapter and a layout manager, then jumps near the middle of that range
 * so the user can scroll both ways. In loop mode the jump lands three items early, and the layout
 * manager then smooth-scrolls to the target after layout, using a slowed scroller that aligns the
 * target to the start edge.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.raldatra.android.R;
import com.raldatra.android.http.model.Carrier;

import java.util.List;

public class CarrierCarousel extends RecyclerView {

    public CarrierCarousel(Context context) {
        super(context);
    }

    public CarrierCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarrierCarousel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCarriers(List<Carrier> carriers, boolean loop) {
        CarrierAdapter adapter = new CarrierAdapter(carriers);

        // With Integer.MAX_VALUE items and four carriers, 2147483647 / 2 = 1073741823; subtracting
        // 1073741823 % 4 = 3 gives 1073741820, a multiple of the list size, so the start item
        // shows the first carrier. The list must be non-empty, because a size of zero makes the
        // modulo throw ArithmeticException.
        int position = adapter.getItemCount() / 2;
        position -= position % carriers.size();

        setAdapter(adapter);
        // This must come before scrollToPosition, which casts getLayoutManager() to
        // LinearLayoutManager.
        setLayoutManager(new CarouselLayoutManager(loop, position));

        // The layout manager keeps the unshifted position as its smooth-scroll target.
        if (loop) {
            position -= 3; // Start a few items before the target so the smooth scroll adds some movement.
            scrollToPosition(position);
        } else {
            scrollToPosition(position);
        }
    }

    /**
     * An offset of 0 puts the item flush with the start edge, which matches the scroller's
     * SNAP_TO_START.
     */
    @Override
    public void scrollToPosition(int position) {
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
    }

    private class CarouselLayoutManager extends LinearLayoutManager {

        private final boolean loop;
        private final int startPosition;

        private CarouselLayoutManager(boolean loop, int startPosition) {
            super(getContext(), HORIZONTAL, false);

            this.loop = loop;
            this.startPosition = startPosition;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // Smooth scroller that scrolls slower than the default one.
            LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // calculateSpeedPerPixel returns milliseconds per pixel, so multiplying by 10
                    // makes each pixel take ten times as long.
                    return super.calculateSpeedPerPixel(displayMetrics) * 10;
                }

                @Override
                protected int calculateTimeForDeceleration(int dx) {
                    // Dividing by 1.5 shortens the final deceleration phase; for example, 300 ms
                    // becomes 200 ms.
                    return (int) (super.calculateTimeForDeceleration(dx) / 1.5);
                }

                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return CarouselLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected int getHorizontalSnapPreference() {
                    return SNAP_TO_START;
                }
            };

            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }

        @Override
        public void onLayoutCompleted(RecyclerView.State state) {
            super.onLayoutCompleted(state);

            // onLayoutCompleted runs after each layout pass, so in loop mode every completed
            // layout starts a smooth scroll to the same start position again.
            if (loop) {
                CarrierCarousel.this.smoothScrollToPosition(startPosition);
            }
        }
    }

    private class CarrierViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;

        private CarrierViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    private class CarrierAdapter extends RecyclerView.Adapter<CarrierViewHolder> {

        private final List<Carrier> carriers;

        private CarrierAdapter(List<Carrier> carriers) {
            this.carriers = carriers;
        }

        @Override
        public CarrierViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CarrierViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.list_item_carrier, parent, false));
        }

        @Override
        public void onBindViewHolder(CarrierViewHolder holder, int position) {
            // Folds the huge adapter position onto the real list; for example, position 1073741821
            // with four carriers gives index 1, the second carrier.
            Carrier carrier = carriers.get(position % carriers.size());
            holder.imageView.setImageResource(Carrier.getDetailedIconRes(carrier));
        }

        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }
    }
}
