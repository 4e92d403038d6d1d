/*
 * Gives typed access to the fragment_setting layout, whose root is a DrawerLayout containing a
 * NavigationView, four ConstraintLayout rows, a Switch, four text views and three plain views.
 * inflate builds the layout and passes its root to bind. bind takes the drawer from the root
 * directly, then looks up each of the other thirteen ids in a fixed order. The object is built
 * only when every lookup succeeds, so all fields are non-null and final. The first id that cannot
 * be found is reported by name in an exception.
 */
package geo.gpsfence.mapster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;

import geo.gpsfence.mapster.R;

public final class FragmentSettingBinding implements ViewBinding {
    @NonNull
    private final DrawerLayout rootView;

    /**
     * Refers to the same object as the private root returned by getRoot. Because it is taken from
     * the root and not looked up, it can never be the cause of the missing-view error.
     */
    @NonNull
    public final DrawerLayout drawerLayout;

    @NonNull
    public final ConstraintLayout layoutDeleteAccountSetting;

    @NonNull
    public final ConstraintLayout layoutDistanceSetting;

    @NonNull
    public final ConstraintLayout layoutLogutSetting;

    @NonNull
    public final ConstraintLayout layoutRestoreSetting;

    @NonNull
    public final NavigationView navView;

    /**
     * Stored as the framework android.widget.Switch class, so the layout must declare this id on
     * that class or a subclass, or bind fails with ClassCastException.
     */
    @NonNull
    public final Switch sMuteNotifications;

    @NonNull
    public final TextView txtDeleteAccountDisplay;

    @NonNull
    public final TextView txtDisplaySettingTitle;

    @NonNull
    public final TextView txtLogutOptionsDisplay;

    @NonNull
    public final TextView txtRestoreOptionsDisplay;

    @NonNull
    public final View viewDeleteAccountLine;

    @NonNull
    public final View viewLogoutLine;

    @NonNull
    public final View viewRestroeLine;

    /**
     * Private; only bind calls it, passing the root twice, once as rootView and once as
     * drawerLayout.
     */
    private FragmentSettingBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
            @NonNull ConstraintLayout layoutDeleteAccountSetting, @NonNull ConstraintLayout layoutDistanceSetting,
            @NonNull ConstraintLayout layoutLogutSetting, @NonNull ConstraintLayout layoutRestoreSetting,
            @NonNull NavigationView navView, @NonNull Switch sMuteNotifications,
            @NonNull TextView txtDeleteAccountDisplay, @NonNull TextView txtDisplaySettingTitle,
            @NonNull TextView txtLogutOptionsDisplay, @NonNull TextView txtRestoreOptionsDisplay,
            @NonNull View viewDeleteAccountLine, @NonNull View viewLogoutLine, @NonNull View viewRestroeLine) {
        this.rootView = rootView;
        this.drawerLayout = drawerLayout;
        this.layoutDeleteAccountSetting = layoutDeleteAccountSetting;
        this.layoutDistanceSetting = layoutDistanceSetting;
        this.layoutLogutSetting = layoutLogutSetting;
        this.layoutRestoreSetting = layoutRestoreSetting;
        this.navView = navView;
        this.sMuteNotifications = sMuteNotifications;
        this.txtDeleteAccountDisplay = txtDeleteAccountDisplay;
        this.txtDisplaySettingTitle = txtDisplaySettingTitle;
        this.txtLogutOptionsDisplay = txtLogutOptionsDisplay;
        this.txtRestoreOptionsDisplay = txtRestoreOptionsDisplay;
        this.viewDeleteAccountLine = viewDeleteAccountLine;
        this.viewLogoutLine = viewLogoutLine;
        this.viewRestroeLine = viewRestroeLine;
    }

    @Override
    @NonNull
    public DrawerLayout getRoot() {
        // Returns the DrawerLayout that was passed to bind, which is the same instance held in
        // drawerLayout.
        return rootView;
    }

    @NonNull
    public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater uses the parent only to build layout parameters. Attachment happens below
        // and only when requested, and a null parent with attachToParent true throws at addView.
        View root = inflater.inflate(R.layout.fragment_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSettingBinding bind(@NonNull View rootView) {
        int id;
        // The root cast happens first inside the block, so a root that is not a DrawerLayout
        // throws ClassCastException before any child lookup takes place.
        missingId: {
            // The root view itself is the drawer layout
            DrawerLayout drawerLayout = (DrawerLayout) rootView;

            // From here on, each id is searched only if every earlier one was found, so when
            // several views are absent only the first missing one in this order gets reported.
            id = R.id.layoutDeleteAccountSetting;
            ConstraintLayout layoutDeleteAccountSetting = ViewBindings.findChildViewById(rootView, id);
            if (layoutDeleteAccountSetting == null) {
                break missingId;
            }

            id = R.id.layoutDistanceSetting;
            ConstraintLayout layoutDistanceSetting = ViewBindings.findChildViewById(rootView, id);
            if (layoutDistanceSetting == null) {
                break missingId;
            }

            id = R.id.layoutLogutSetting;
            ConstraintLayout layoutLogutSetting = ViewBindings.findChildViewById(rootView, id);
            if (layoutLogutSetting == null) {
                break missingId;
            }

            id = R.id.layoutRestoreSetting;
            ConstraintLayout layoutRestoreSetting = ViewBindings.findChildViewById(rootView, id);
            if (layoutRestoreSetting == null) {
                break missingId;
            }

            id = R.id.navView;
            // A null result means the id is absent; the generic result is cast to NavigationView,
            // so a view of another class under this id throws ClassCastException instead.
            NavigationView navView = ViewBindings.findChildViewById(rootView, id);
            if (navView == null) {
                break missingId;
            }

            id = R.id.sMuteNotifications;
            Switch sMuteNotifications = ViewBindings.findChildViewById(rootView, id);
            if (sMuteNotifications == null) {
                break missingId;
            }

            id = R.id.txtDeleteAccountDisplay;
            TextView txtDeleteAccountDisplay = ViewBindings.findChildViewById(rootView, id);
            if (txtDeleteAccountDisplay == null) {
                break missingId;
            }

            id = R.id.txtDisplaySettingTitle;
            TextView txtDisplaySettingTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtDisplaySettingTitle == null) {
                break missingId;
            }

            id = R.id.txtLogutOptionsDisplay;
            TextView txtLogutOptionsDisplay = ViewBindings.findChildViewById(rootView, id);
            if (txtLogutOptionsDisplay == null) {
                break missingId;
            }

            id = R.id.txtRestoreOptionsDisplay;
            TextView txtRestoreOptionsDisplay = ViewBindings.findChildViewById(rootView, id);
            if (txtRestoreOptionsDisplay == null) {
                break missingId;
            }

            id = R.id.viewDeleteAccountLine;
            View viewDeleteAccountLine = ViewBindings.findChildViewById(rootView, id);
            if (viewDeleteAccountLine == null) {
                break missingId;
            }

            id = R.id.viewLogoutLine;
            View viewLogoutLine = ViewBindings.findChildViewById(rootView, id);
            if (viewLogoutLine == null) {
                break missingId;
            }

            id = R.id.viewRestroeLine;
            View viewRestroeLine = ViewBindings.findChildViewById(rootView, id);
            if (viewRestroeLine == null) {
                break missingId;
            }

            // This cast repeats the one done at the start of the block and cannot fail here,
            // because a non-DrawerLayout root would already have thrown there.
            return new FragmentSettingBinding((DrawerLayout) rootView, drawerLayout, layoutDeleteAccountSetting,
                    layoutDistanceSetting, layoutLogutSetting, layoutRestoreSetting, navView, sMuteNotifications,
                    txtDeleteAccountDisplay, txtDisplaySettingTitle, txtLogutOptionsDisplay, txtRestoreOptionsDisplay,
                    viewDeleteAccountLine, viewLogoutLine, viewRestroeLine);
        }
        // id is left set to the lookup that broke out of the block. For example, if only navView
        // is missing, the message ends with the resource name of navView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
