/*
 * Gives typed access to the views of the fragment_profile layout: a ScrollView root whose
 * descendants include seven edit fields, two buttons, a toolbar, four LinearLayouts, a
 * ConstraintLayout and nine text views. Callers get an instance through inflate, which builds the
 * layout and hands its root to bind, or call bind directly on a view tree that was inflated
 * elsewhere. bind looks up every required id in a fixed order and constructs the object only when
 * all of them are found, so every public field is final and non-null for the object's whole life.
 * A missing view ends the lookup with an exception naming that view's resource, and no partly
 * filled object is ever returned.
 */
package geo.gpsfence.mapster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import geo.gpsfence.mapster.R;

/**
 * Instances are immutable after construction, and no method here changes which views the fields
 * point to.
 */
public final class FragmentProfileBinding implements ViewBinding {
    /**
     * Exposed only through getRoot, and typed as ScrollView because bind casts the root to that
     * class before construction.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final AppCompatButton btnSubmitProfile;

    @NonNull
    public final AppCompatButton btnUpgradeNow;

    @NonNull
    public final AppCompatEditText edtAboutMe;

    @NonNull
    public final AppCompatEditText edtCompanyName;

    @NonNull
    public final AppCompatEditText edtEmail;

    @NonNull
    public final AppCompatEditText edtFirstName;

    @NonNull
    public final AppCompatEditText edtLastName;

    @NonNull
    public final AppCompatEditText edtPhoneNumber;

    @NonNull
    public final AppCompatEditText edtReference;

    @NonNull
    public final LinearLayout layoutFName;

    @NonNull
    public final LinearLayout layoutLName;

    @NonNull
    public final LinearLayout layoutName;

    @NonNull
    public final LinearLayout layoutPhoneNumber;

    /**
     * Looked up and stored as a ConstraintLayout, so the layout must declare this id on a view of
     * that class or a subclass.
     */
    @NonNull
    public final ConstraintLayout linearLayoutMain;

    @NonNull
    public final Toolbar toolbarProfile;

    @NonNull
    public final TextView txtPhoneCountryCode;

    @NonNull
    public final TextView txtTitleAboutMe;

    @NonNull
    public final TextView txtTitleCompanyName;

    @NonNull
    public final TextView txtTitleEmail;

    @NonNull
    public final TextView txtTitleFirstName;

    @NonNull
    public final TextView txtTitleLastaName;

    @NonNull
    public final TextView txtTitlePhoneNumber;

    @NonNull
    public final TextView txtTitleReference;

    @NonNull
    public final TextView txtTitleStartEndDate;

    /**
     * Private, so bind is the only way to build an instance; there are no null checks here because
     * bind has already confirmed every argument before calling.
     */
    private FragmentProfileBinding(@NonNull ScrollView rootView, @NonNull AppCompatButton btnSubmitProfile,
            @NonNull AppCompatButton btnUpgradeNow, @NonNull AppCompatEditText edtAboutMe,
            @NonNull AppCompatEditText edtCompanyName, @NonNull AppCompatEditText edtEmail,
            @NonNull AppCompatEditText edtFirstName, @NonNull AppCompatEditText edtLastName,
            @NonNull AppCompatEditText edtPhoneNumber, @NonNull AppCompatEditText edtReference,
            @NonNull LinearLayout layoutFName, @NonNull LinearLayout layoutLName, @NonNull LinearLayout layoutName,
            @NonNull LinearLayout layoutPhoneNumber, @NonNull ConstraintLayout linearLayoutMain,
            @NonNull Toolbar toolbarProfile, @NonNull TextView txtPhoneCountryCode,
            @NonNull TextView txtTitleAboutMe, @NonNull TextView txtTitleCompanyName, @NonNull TextView txtTitleEmail,
            @NonNull TextView txtTitleFirstName, @NonNull TextView txtTitleLastaName,
            @NonNull TextView txtTitlePhoneNumber, @NonNull TextView txtTitleReference,
            @NonNull TextView txtTitleStartEndDate) {
        this.rootView = rootView;
        this.btnSubmitProfile = btnSubmitProfile;
        this.btnUpgradeNow = btnUpgradeNow;
        this.edtAboutMe = edtAboutMe;
        this.edtCompanyName = edtCompanyName;
        this.edtEmail = edtEmail;
        this.edtFirstName = edtFirstName;
        this.edtLastName = edtLastName;
        this.edtPhoneNumber = edtPhoneNumber;
        this.edtReference = edtReference;
        this.layoutFName = layoutFName;
        this.layoutLName = layoutLName;
        this.layoutName = layoutName;
        this.layoutPhoneNumber = layoutPhoneNumber;
        this.linearLayoutMain = linearLayoutMain;
        this.toolbarProfile = toolbarProfile;
        this.txtPhoneCountryCode = txtPhoneCountryCode;
        this.txtTitleAboutMe = txtTitleAboutMe;
        this.txtTitleCompanyName = txtTitleCompanyName;
        this.txtTitleEmail = txtTitleEmail;
        this.txtTitleFirstName = txtTitleFirstName;
        this.txtTitleLastaName = txtTitleLastaName;
        this.txtTitlePhoneNumber = txtTitlePhoneNumber;
        this.txtTitleReference = txtTitleReference;
        this.txtTitleStartEndDate = txtTitleStartEndDate;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        // Returns the same object that was passed to bind. After the one-argument inflate this
        // view has no parent, so the caller decides where to attach it.
        return rootView;
    }

    @NonNull
    public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attachment, so the root's layout parameters are not
        // resolved against any container, and the view comes back detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent while keeping attachment off lets the inflater create layout
        // parameters that suit the parent's type without adding the view. Attaching, if it
        // happens, is left to the next step.
        View root = inflater.inflate(R.layout.fragment_profile, parent, false);
        if (attachToParent) {
            // The parent is dereferenced only on this path, so a null parent is allowed only when
            // attachToParent is false; null with true throws NullPointerException here.
            parent.addView(root);
        }
        // Binding runs after the optional attach, so when it was requested the root is already
        // inside the parent when the binding is returned.
        return bind(root);
    }

    @NonNull
    public static FragmentProfileBinding bind(@NonNull View rootView) {
        // Always holds the id of the lookup attempted most recently, so after a break it
        // identifies exactly the view that was not found.
        int id;
        // The only normal way out of this labelled block is the return at its end. Every break
        // skips that return and falls through to the error below.
        missingId: {
            // The order of these lookups decides which id gets reported when several are absent:
            // only the first one missing in this sequence. For example, if both edtEmail and
            // toolbarProfile are missing, the message names edtEmail, and toolbarProfile is never
            // looked up.
            id = R.id.btnSubmitProfile;
            // findChildViewById returns null when the id is not found under the root. Its generic
            // result is cast to the declared type, so a view of an incompatible class under this
            // id throws ClassCastException instead of taking the missing-id path.
            AppCompatButton btnSubmitProfile = ViewBindings.findChildViewById(rootView, id);
            if (btnSubmitProfile == null) {
                break missingId;
            }

            id = R.id.btnUpgradeNow;
            AppCompatButton btnUpgradeNow = ViewBindings.findChildViewById(rootView, id);
            if (btnUpgradeNow == null) {
                break missingId;
            }

            id = R.id.edtAboutMe;
            AppCompatEditText edtAboutMe = ViewBindings.findChildViewById(rootView, id);
            if (edtAboutMe == null) {
                break missingId;
            }

            id = R.id.edtCompanyName;
            AppCompatEditText edtCompanyName = ViewBindings.findChildViewById(rootView, id);
            if (edtCompanyName == null) {
                break missingId;
            }

            id = R.id.edtEmail;
            AppCompatEditText edtEmail = ViewBindings.findChildViewById(rootView, id);
            if (edtEmail == null) {
                break missingId;
            }

            id = R.id.edtFirstName;
            AppCompatEditText edtFirstName = ViewBindings.findChildViewById(rootView, id);
            if (edtFirstName == null) {
                break missingId;
            }

            id = R.id.edtLastName;
            AppCompatEditText edtLastName = ViewBindings.findChildViewById(rootView, id);
            if (edtLastName == null) {
                break missingId;
            }

            id = R.id.edtPhoneNumber;
            AppCompatEditText edtPhoneNumber = ViewBindings.findChildViewById(rootView, id);
            if (edtPhoneNumber == null) {
                break missingId;
            }

            id = R.id.edtReference;
            AppCompatEditText edtReference = ViewBindings.findChildViewById(rootView, id);
            if (edtReference == null) {
                break missingId;
            }

            id = R.id.layoutFName;
            LinearLayout layoutFName = ViewBindings.findChildViewById(rootView, id);
            if (layoutFName == null) {
                break missingId;
            }

            id = R.id.layoutLName;
            LinearLayout layoutLName = ViewBindings.findChildViewById(rootView, id);
            if (layoutLName == null) {
                break missingId;
            }

            id = R.id.layoutName;
            LinearLayout layoutName = ViewBindings.findChildViewById(rootView, id);
            if (layoutName == null) {
                break missingId;
            }

            id = R.id.layoutPhoneNumber;
            LinearLayout layoutPhoneNumber = ViewBindings.findChildViewById(rootView, id);
            if (layoutPhoneNumber == null) {
                break missingId;
            }

            id = R.id.linearLayoutMain;
            ConstraintLayout linearLayoutMain = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutMain == null) {
                break missingId;
            }

            id = R.id.toolbarProfile;
            Toolbar toolbarProfile = ViewBindings.findChildViewById(rootView, id);
            if (toolbarProfile == null) {
                break missingId;
            }

            id = R.id.txtPhoneCountryCode;
            TextView txtPhoneCountryCode = ViewBindings.findChildViewById(rootView, id);
            if (txtPhoneCountryCode == null) {
                break missingId;
            }

            id = R.id.txtTitleAboutMe;
            TextView txtTitleAboutMe = ViewBindings.findChildViewById(rootView, id);
            if (txtTitleAboutMe == null) {
                break missingId;
            }

            id = R.id.txtTitleCompanyName;
            TextView txtTitleCompanyName = ViewBindings.findChildViewById(rootView, id);
            if (txtTitleCompanyName == null) {
                break missingId;
            }

            id = R.id.txtTitleEmail;
            TextView txtTitleEmail = ViewBindings.findChildViewById(rootView, id);
            if (txtTitleEmail == null) {
                break missingId;
            }

            id = R.id.txtTitleFirstName;
            TextView txtTitleFirstName = ViewBindings.findChildViewById(rootView, id);
            if (txtTitleFirstName == null) {
                break missingId;
            }

            id = R.id.txtTitleLastaName;
            TextView txtTitleLastaName = ViewBindings.findChildViewById(rootView, id);
            if (txtTitleLastaName == null) {
                break missingId;
            }

            id = R.id.txtTitlePhoneNumber;
            TextView txtTitlePhoneNumber = ViewBindings.findChildViewById(rootView, id);
            if (txtTitlePhoneNumber == null) {
                break missingId;
            }

            id = R.id.txtTitleReference;
            TextView txtTitleReference = ViewBindings.findChildViewById(rootView, id);
            if (txtTitleReference == null) {
                break missingId;
            }

            id = R.id.txtTitleStartEndDate;
            TextView txtTitleStartEndDate = ViewBindings.findChildViewById(rootView, id);
            if (txtTitleStartEndDate == null) {
                break missingId;
            }

            // The root itself must be a ScrollView. Any other root class fails this cast with
            // ClassCastException even after every child has been found.
            return new FragmentProfileBinding((ScrollView) rootView, btnSubmitProfile, btnUpgradeNow, edtAboutMe,
                    edtCompanyName, edtEmail, edtFirstName, edtLastName, edtPhoneNumber, edtReference, layoutFName,
                    layoutLName, layoutName, layoutPhoneNumber, linearLayoutMain, toolbarProfile, txtPhoneCountryCode,
                    txtTitleAboutMe, txtTitleCompanyName, txtTitleEmail, txtTitleFirstName, txtTitleLastaName,
                    txtTitlePhoneNumber, txtTitleReference, txtTitleStartEndDate);
        }
        // Turns the numeric id left over from the failed lookup into a readable resource name. The
        // local variable and the block label can both be called missingId because Java keeps
        // labels and variables in separate namespaces.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here, instead of returning null, means callers never have to check a binding or
        // any of its fields for null.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
