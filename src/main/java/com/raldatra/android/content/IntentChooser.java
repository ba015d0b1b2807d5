package com.raldatra.android.content;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.raldatra.android.lang.StringUtils;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class IntentChooser {

    /**
     * Returns null when nothing matches the intent, but only on the isRecentVersion branch; the
     * other branches always return a chooser.
     */
    public static Intent createChooser(Context context, Intent source, CharSequence title) {
        if (BuildVersion.isNewestVersion()) {
            return Intent.createChooser(source, title);
        } else if (BuildVersion.isRecentVersion()) {
            PackageManager pm = context.getPackageManager();

            // First we get the matching activities for the original query.
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(source, 0);

            // Then we sort them, this allow to move mail and sms at the beginning of the list.
            Collections.sort(resolveInfos, buildComparator(context, source));

            // Then we copy most of the properties of the original intent to get our list of intents.
            List<Intent> intents = new ArrayList<Intent>();

            // Each copy is bound to one activity, so the chooser lists exactly the resolved
            // activities in sorted order.
            for (ResolveInfo resolveInfo : resolveInfos) {
                Intent copy = new Intent(source);
                ActivityInfo info = resolveInfo.activityInfo;
                intents.add(copy.setClassName(info.packageName, info.name));
            }

            if (intents.size() > 0) {
                // We keep the last intent as the main one, and create the chooser from it.
                Intent chooser = Intent.createChooser(intents.remove(intents.size() - 1), title);

                // If there are still some intents we add them as initial ones.
                if (intents.size() > 0) {
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                            intents.toArray(new Parcelable[intents.size()])
                    );
                }

                return chooser;
            } else {
                return null;
            }
        } else {
            return Intent.createChooser(source, title);
        }
    }

    /**
     * <p>Build a comparator that will put all mailto and sms apps at the beginning of the list,
     * the others being sorted by label.</p>
     *
     * @param context The context used to query the package manager.
     * @param source The source intent.
     * @return A comparator with mailto and sms at the top.
     */
    private static Comparator<ResolveInfo> buildComparator(final Context context, final Intent source) {
        final PackageManager pm = context.getPackageManager();

        final List<ResolveInfo> mailApps = pm.queryIntentActivities(new Intent(source).setAction(Intent.ACTION_SENDTO)
                .setData(new Uri.Builder().scheme("mailto").build()), 0);

        final List<ResolveInfo> smsApps = pm.queryIntentActivities(new Intent(source).setAction(Intent.ACTION_SENDTO)
                .setData(new Uri.Builder().scheme("sms").build()), 0);

        return new Comparator<ResolveInfo>() {

            // Activities are matched on package and class name, since ResolveInfo objects from
            // separate queries are different instances.
            private boolean containsActivity(List<ResolveInfo> list, final ResolveInfo info) {
                return Stream.of(list).anyMatch(new Predicate<ResolveInfo>() {
                    @Override
                    public boolean test(ResolveInfo value) {
                        ActivityInfo activityInfo = value.activityInfo;
                        String packageName = activityInfo.packageName;
                        return TextUtils.equals(activityInfo.name, info.activityInfo.name)
                                && TextUtils.equals(packageName, info.activityInfo.packageName);
                    }
                });
            }

            @Override
            public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                boolean lhsMailto = containsActivity(mailApps, lhs);
                boolean rhsMailto = containsActivity(mailApps, rhs);

                // Mail apps come first, SMS apps next; an app found in both lists counts as a mail
                // app.
                if (lhsMailto && !rhsMailto) {
                    return -1;
                }

                if (!lhsMailto && rhsMailto) {
                    return 1;
                }

                boolean lhsSms = containsActivity(smsApps, lhs);
                boolean rhsSms = containsActivity(smsApps, rhs);

                if (lhsSms && !rhsSms) {
                    return -1;
                }

                if (!lhsSms && rhsSms) {
                    return 1;
                }

                // Labels are converted to String, so any CharSequence label type can be compared.
                return StringUtils.compare(
                        lhs.activityInfo.loadLabel(pm).toString(),
                        rhs.activityInfo.loadLabel(pm).toString()
                );
            }
        };
    }
}
