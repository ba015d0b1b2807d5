/*
 * Represents one launcher shortcut that can be turned into an Android ShortcutInfo and rebuilt
 * from one. toShortcutInfo stores the subclass's getType value under "key:shortcutTypeId" and a
 * version of 1 under "key:version" in the extras. fromShortcutInfo reads that type back and picks
 * NextTripShortcut for 1 or FavoriteTravelShortcut for 2. Subclasses decide availability through
 * resolveState. equals and hashCode let ShortcutsUpdater compare stored and freshly loaded
 * shortcuts as sets.
 */
package com.raldatra.android.feature.shortcuts;

import static com.raldatra.android.util.ObjectUtils.checkNotNullObject;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Icon;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.raldatra.android.util.stream.Mapper;

import java.util.List;

/** Wraps an Android shortcut and provides general behaviour. */
public abstract class ShortcutItem {

    /**
     * Adapts fromShortcutInfo to the stream Mapper, so lists of system shortcuts can be converted
     * with map.
     */
    public static final Mapper<ShortcutInfo, ShortcutItem> FROM_SHORTCUT_INFO = new Mapper<ShortcutInfo, ShortcutItem>() {
        @Override
        public ShortcutItem apply(ShortcutInfo shortcutInfo) {
            return fromShortcutInfo(shortcutInfo);
        }
    };

    private final String id;
    private final int version;

    private final CharSequence longLabel;
    private final CharSequence shortLabel;
    private final Intent intent;
    private final int iconResId;

    /**
     * The long label may be null, and an icon id of zero or below means no icon. The version is
     * fixed at 1, the same value toShortcutInfo writes, so a built item and its restored copy
     * compare equal.
     */
    public ShortcutItem(String id, CharSequence longLabel, CharSequence shortLabel, Intent intent, int iconResId) {
        this.id = checkNotNullObject(id);
        this.longLabel = longLabel;
        this.shortLabel = checkNotNullObject(shortLabel);
        this.intent = checkNotNullObject(intent);
        this.version = 1;
        this.iconResId = iconResId;
    }

    /** Returns an instance of {@link ShortcutItem} extracting the shortcut type from {@link ShortcutInfo} bundle. */
    public static ShortcutItem fromShortcutInfo(ShortcutInfo shortcutInfo) {
        PersistableBundle bundle = shortcutInfo.getExtras();
        // A missing type key yields -1, which reaches the default branch and throws
        // IllegalArgumentException; any value other than 1 or 2 does the same.
        int shortcutTypeId = bundle.getInt("key:shortcutTypeId", -1);

        switch (shortcutTypeId) {
            case 2:
                return new FavoriteTravelShortcut(shortcutInfo);
            case 1:
                return new NextTripShortcut(shortcutInfo);
            default:
                throw new IllegalArgumentException("Unknown shortcut type identifier: " + shortcutTypeId);
        }
    }

    public String getId() {
        return id;
    }

    /** Translate this {@link ShortcutItem} into an Android {@link ShortcutInfo}. */
    public final ShortcutInfo toShortcutInfo(Context context) {
        PersistableBundle bundle = new PersistableBundle();
        // The type written here is what fromShortcutInfo later switches on, so getType must return
        // 1 or 2 for the shortcut to be readable again.
        bundle.putInt("key:shortcutTypeId", getType());
        bundle.putInt("key:version", 1);

        ShortcutsSetup.prepare();
        ShortcutInfo.Builder builder = ShortcutInfoFactory.builder(context, id).setShortLabel(shortLabel).setIntent(intent).setExtras(bundle);

        // Only a positive resource id gets an icon. Items restored from ShortcutInfo carry -1 and
        // therefore get none.
        if (iconResId > 0) {
            Icon icon =  Icon.createWithResource(context, iconResId);
            builder.setIcon(icon);
        }

        // TextUtils.isEmpty treats null and "" alike, so neither sets a long label.
        if (!TextUtils.isEmpty(longLabel)) {
            builder.setLongLabel(longLabel);
        }
        return builder.build();
    }

    public abstract ShortcutAvailability resolveState(boolean isLoggedIn, List<ShortcutItem> dynamicShortcuts);

    public abstract int getType();

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ShortcutItem shortcutItem = (ShortcutItem) o;

        // iconResId takes no part in equality or hashing, so a restored item holding -1 can still
        // equal the item that was published with an icon.
        if (version != shortcutItem.version) {
            return false;
        }
        if (!id.equals(shortcutItem.id)) {
            return false;
        }
        if (!TextUtils.equals(longLabel, shortcutItem.longLabel)) {
            return false;
        }
        if (!TextUtils.equals(shortLabel, shortcutItem.shortLabel)) {
            return false;
        }
        // filterEquals compares the intents' action, data, type, class and categories but ignores
        // extras, so two shortcuts that differ only in intent extras count as equal.
        return intent.filterEquals(shortcutItem.intent);
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + (longLabel != null ? longLabel.hashCode() : 0);
        result = 31 * result + shortLabel.hashCode();
        // filterHashCode matches filterEquals, which keeps hashCode consistent with equals for
        // HashSet comparisons.
        result = 31 * result + intent.filterHashCode();
        result = 31 * result + version;
        return result;
    }

    protected ShortcutItem(ShortcutInfo shortcutInfo) {
        id = shortcutInfo.getId();
        longLabel = shortcutInfo.getLongLabel();
        shortLabel = shortcutInfo.getShortLabel();
        intent = shortcutInfo.getIntent();

        PersistableBundle bundle = shortcutInfo.getExtras();
        // An extras bundle without a version key gives -1, which never equals the version 1 held
        // by constructed items, so such a shortcut always differs from a freshly loaded one.
        version = bundle.getInt("key:version", -1);

        // The icon is not read back from ShortcutInfo, so restored items keep the no-icon marker.
        iconResId = -1;
    }
}
