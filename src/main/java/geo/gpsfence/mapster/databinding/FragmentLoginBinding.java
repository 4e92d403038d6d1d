/*
 * Holds typed references to the views of the fragment_login layout, whose root is a
 * ConstraintLayout. inflate loads the layout and passes its root to bind. bind resolves twelve
 * children by id and takes the thirteenth reference, mainLoginLayout, from the root itself, then
 * either builds the binding or throws, naming the first missing id. Every field is final, and only
 * bind calls the private constructor.
 */
package geo.gpsfence.mapster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import geo.gpsfence.mapster.R;

public final class FragmentLoginBinding implements ViewBinding {
  /**
   * This is the root of the login layout. bind casts its argument to ConstraintLayout, so a root
   * of any other type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnAppleLogin;

  @NonNull
  public final AppCompatButton btnGoogleLogin;

  @NonNull
  public final AppCompatButton btnSkip;

  @NonNull
  public final AppCompatImageView imgBackground;

  /**
   * The view with this id must be a ConstraintLayout for its lookup in bind to succeed, and
   * linearLayout3 has the same requirement.
   */
  @NonNull
  public final ConstraintLayout linearLayout2;

  @NonNull
  public final ConstraintLayout linearLayout3;

  /**
   * This field refers to the same object as rootView: bind casts the root again rather than
   * finding a separate child by id.
   */
  @NonNull
  public final ConstraintLayout mainLoginLayout;

  @NonNull
  public final ProgressBar progressLogin;

  @NonNull
  public final TextView txtAcceptTermsConditions;

  @NonNull
  public final TextView txtAppnameTitle;

  @NonNull
  public final TextView txtGoogleidorAppleId;

  @NonNull
  public final TextView txtLoginTitle;

  /**
   * The WebView is only held as a reference here; nothing in this class loads a page into it or
   * configures it.
   */
  @NonNull
  public final WebView webViewAppleLogin;

  /**
   * The constructor is private, and bind passes the same instance for both rootView and
   * mainLoginLayout.
   */
  private FragmentLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnAppleLogin, @NonNull AppCompatButton btnGoogleLogin,
      @NonNull AppCompatButton btnSkip, @NonNull AppCompatImageView imgBackground,
      @NonNull ConstraintLayout linearLayout2, @NonNull ConstraintLayout linearLayout3,
      @NonNull ConstraintLayout mainLoginLayout, @NonNull ProgressBar progressLogin,
      @NonNull TextView txtAcceptTermsConditions, @NonNull TextView txtAppnameTitle,
      @NonNull TextView txtGoogleidorAppleId, @NonNull TextView txtLoginTitle,
      @NonNull WebView webViewAppleLogin) {
    this.rootView = rootView;
    this.btnAppleLogin = btnAppleLogin;
    this.btnGoogleLogin = btnGoogleLogin;
    this.btnSkip = btnSkip;
    this.imgBackground = imgBackground;
    this.linearLayout2 = linearLayout2;
    this.linearLayout3 = linearLayout3;
    this.mainLoginLayout = mainLoginLayout;
    this.progressLogin = progressLogin;
    this.txtAcceptTermsConditions = txtAcceptTermsConditions;
    this.txtAppnameTitle = txtAppnameTitle;
    this.txtGoogleidorAppleId = txtGoogleidorAppleId;
    this.txtLoginTitle = txtLoginTitle;
    this.webViewAppleLogin = webViewAppleLogin;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so that inflate returns the layout root rather than the parent. Attaching is
    // done by hand below, and a true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the bare root whether or not it was attached to the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any null lookup breaks out of this block to the error path, with id still holding the id
    // that failed.
    missingId: {
      id = R.id.btnAppleLogin;
      AppCompatButton btnAppleLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnAppleLogin == null) {
        break missingId;
      }

      id = R.id.btnGoogleLogin;
      AppCompatButton btnGoogleLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnGoogleLogin == null) {
        break missingId;
      }

      id = R.id.btnSkip;
      AppCompatButton btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      id = R.id.imgBackground;
      AppCompatImageView imgBackground = ViewBindings.findChildViewById(rootView, id);
      if (imgBackground == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      ConstraintLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.linearLayout3;
      ConstraintLayout linearLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout3 == null) {
        break missingId;
      }

      // No lookup happens here because the root itself is used, so there is no break, and id keeps
      // the linearLayout3 value until the next assignment overwrites it. If the root were not a
      // ConstraintLayout, this cast would throw ClassCastException before any later lookup.
      ConstraintLayout mainLoginLayout = (ConstraintLayout) rootView;

      // For example, if progressLogin were absent, the six earlier lookups and the root cast would
      // pass, and the exception would name progressLogin.
      id = R.id.progressLogin;
      ProgressBar progressLogin = ViewBindings.findChildViewById(rootView, id);
      if (progressLogin == null) {
        break missingId;
      }

      id = R.id.txtAcceptTermsConditions;
      TextView txtAcceptTermsConditions = ViewBindings.findChildViewById(rootView, id);
      if (txtAcceptTermsConditions == null) {
        break missingId;
      }

      id = R.id.txtAppnameTitle;
      TextView txtAppnameTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtAppnameTitle == null) {
        break missingId;
      }

      id = R.id.txtGoogleidorAppleId;
      TextView txtGoogleidorAppleId = ViewBindings.findChildViewById(rootView, id);
      if (txtGoogleidorAppleId == null) {
        break missingId;
      }

      id = R.id.txtLoginTitle;
      TextView txtLoginTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtLoginTitle == null) {
        break missingId;
      }

      id = R.id.webViewAppleLogin;
      WebView webViewAppleLogin = ViewBindings.findChildViewById(rootView, id);
      if (webViewAppleLogin == null) {
        break missingId;
      }

      // All twelve lookups have succeeded at this point, and the root is cast a second time for
      // the rootView argument.
      return new FragmentLoginBinding((ConstraintLayout) rootView, btnAppleLogin, btnGoogleLogin,
          btnSkip, imgBackground, linearLayout2, linearLayout3, mainLoginLayout, progressLogin,
          txtAcceptTermsConditions, txtAppnameTitle, txtGoogleidorAppleId, txtLoginTitle,
          webViewAppleLogin);
    }
    // getResourceName gives the full resource name of the failed id, so the message identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
