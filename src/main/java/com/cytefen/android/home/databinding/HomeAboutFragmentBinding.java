/*
 * Binds the home_about_fragment layout, whose root is a LinearLayout, to 25 final view fields.
 * Most of the tree comes in sixes: an app-name, architecture, build, device-ABIs, server and
 * version group, each a ConstraintLayout container with a header and a content TextView. Around
 * them sit an AppBarLayout, a MaterialToolbar, two Guidelines and three standalone TextViews.
 * inflate creates the tree and passes its root to bind, which resolves every child from the root
 * by id and returns a holder only when all 25 are found, throwing otherwise.
 */
package com.cytefen.android.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.cytefen.android.home.R;

@SuppressWarnings({"unchecked", "MismatchedReadAndWriteOfArray"})
public final class HomeAboutFragmentBinding {
  // Unlike the other roots shown here this is a LinearLayout; bind casts the passed view to it,
  // and getRoot returns this same object.
  @NonNull
  public final LinearLayout rootView;

  // One of three TextViews with no container or header; acknowledgements, privacyPolicy and
  // userAgreement are each looked up directly from the root.
  @NonNull
  public final TextView acknowledgements;

  @NonNull
  public final AppBarLayout appBarLayout;

  // Each container is found by its own id from the root, not by searching inside it, so its header
  // and content views are required by id alone and bind does not check that they sit inside this
  // container.
  @NonNull
  public final ConstraintLayout appNameContainer;

  @NonNull
  public final TextView appNameContent;

  @NonNull
  public final TextView appNameHeader;

  @NonNull
  public final ConstraintLayout architectureContainer;

  @NonNull
  public final TextView architectureContent;

  @NonNull
  public final TextView architectureHeader;

  @NonNull
  public final ConstraintLayout buildContainer;

  @NonNull
  public final TextView buildContent;

  @NonNull
  public final TextView buildHeader;

  @NonNull
  public final ConstraintLayout deviceAbisContainer;

  @NonNull
  public final TextView deviceAbisContent;

  @NonNull
  public final TextView deviceAbisHeader;

  // A Guideline draws nothing but is still required by bind, so deleting it from the layout, even
  // when no constraint uses it, makes bind throw.
  @NonNull
  public final Guideline guideLineEnd;

  // Field names copy the id spelling, hence guidelineStart next to guideLineEnd with a capital L.
  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final MaterialToolbar materialToolbar;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final ConstraintLayout serverContainer;

  @NonNull
  public final TextView serverContent;

  @NonNull
  public final TextView serverHeader;

  @NonNull
  public final TextView userAgreement;

  @NonNull
  public final ConstraintLayout versionContainer;

  @NonNull
  public final TextView versionContent;

  @NonNull
  public final TextView versionHeader;

  // Takes the root and 25 children positionally in field order; since 15 parameters are TextViews,
  // two swapped TextView arguments still compile and silently bind the wrong views, so the call in
  // bind must keep this order.
  public HomeAboutFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView acknowledgements,
      @NonNull AppBarLayout appBarLayout, @NonNull ConstraintLayout appNameContainer,
      @NonNull TextView appNameContent, @NonNull TextView appNameHeader,
      @NonNull ConstraintLayout architectureContainer, @NonNull TextView architectureContent,
      @NonNull TextView architectureHeader, @NonNull ConstraintLayout buildContainer,
      @NonNull TextView buildContent, @NonNull TextView buildHeader,
      @NonNull ConstraintLayout deviceAbisContainer, @NonNull TextView deviceAbisContent,
      @NonNull TextView deviceAbisHeader, @NonNull Guideline guideLineEnd,
      @NonNull Guideline guidelineStart, @NonNull MaterialToolbar materialToolbar,
      @NonNull TextView privacyPolicy, @NonNull ConstraintLayout serverContainer,
      @NonNull TextView serverContent, @NonNull TextView serverHeader,
      @NonNull TextView userAgreement, @NonNull ConstraintLayout versionContainer,
      @NonNull TextView versionContent, @NonNull TextView versionHeader) {
    this.rootView = rootView;
    this.acknowledgements = acknowledgements;
    this.appBarLayout = appBarLayout;
    this.appNameContainer = appNameContainer;
    this.appNameContent = appNameContent;
    this.appNameHeader = appNameHeader;
    this.architectureContainer = architectureContainer;
    this.architectureContent = architectureContent;
    this.architectureHeader = architectureHeader;
    this.buildContainer = buildContainer;
    this.buildContent = buildContent;
    this.buildHeader = buildHeader;
    this.deviceAbisContainer = deviceAbisContainer;
    this.deviceAbisContent = deviceAbisContent;
    this.deviceAbisHeader = deviceAbisHeader;
    this.guideLineEnd = guideLineEnd;
    this.guidelineStart = guidelineStart;
    this.materialToolbar = materialToolbar;
    this.privacyPolicy = privacyPolicy;
    this.serverContainer = serverContainer;
    this.serverContent = serverContent;
    this.serverHeader = serverHeader;
    this.userAgreement = userAgreement;
    this.versionContainer = versionContainer;
    this.versionContent = versionContent;
    this.versionHeader = versionHeader;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeAboutFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is forced to false so parent only supplies layout params; attachToParent true
    // adds the root by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.home_about_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeAboutFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // The 25 lookups run sorted by field name and the first null ends the block; if
      // server_header and version_content are both gone, id is left at R.id.server_header and
      // version_content is never searched.
      id = R.id.acknowledgements;
      // findChildViewById returns its generic type unchecked, so a view with this id that is not a
      // TextView fails here with ClassCastException rather than through the missing-id message.
      TextView acknowledgements = ViewBindings.findChildViewById(rootView, id);
      if (acknowledgements == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.app_name_container;
      ConstraintLayout appNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (appNameContainer == null) {
        break missingId;
      }

      id = R.id.app_name_content;
      TextView appNameContent = ViewBindings.findChildViewById(rootView, id);
      if (appNameContent == null) {
        break missingId;
      }

      id = R.id.app_name_header;
      TextView appNameHeader = ViewBindings.findChildViewById(rootView, id);
      if (appNameHeader == null) {
        break missingId;
      }

      id = R.id.architecture_container;
      ConstraintLayout architectureContainer = ViewBindings.findChildViewById(rootView, id);
      if (architectureContainer == null) {
        break missingId;
      }

      id = R.id.architecture_content;
      TextView architectureContent = ViewBindings.findChildViewById(rootView, id);
      if (architectureContent == null) {
        break missingId;
      }

      id = R.id.architecture_header;
      TextView architectureHeader = ViewBindings.findChildViewById(rootView, id);
      if (architectureHeader == null) {
        break missingId;
      }

      id = R.id.build_container;
      ConstraintLayout buildContainer = ViewBindings.findChildViewById(rootView, id);
      if (buildContainer == null) {
        break missingId;
      }

      id = R.id.build_content;
      TextView buildContent = ViewBindings.findChildViewById(rootView, id);
      if (buildContent == null) {
        break missingId;
      }

      id = R.id.build_header;
      TextView buildHeader = ViewBindings.findChildViewById(rootView, id);
      if (buildHeader == null) {
        break missingId;
      }

      // Within each group the container is fetched before its content and header, following the
      // alphabetical field order; the same pattern repeats for all six groups.
      id = R.id.device_abis_container;
      ConstraintLayout deviceAbisContainer = ViewBindings.findChildViewById(rootView, id);
      if (deviceAbisContainer == null) {
        break missingId;
      }

      id = R.id.device_abis_content;
      TextView deviceAbisContent = ViewBindings.findChildViewById(rootView, id);
      if (deviceAbisContent == null) {
        break missingId;
      }

      id = R.id.device_abis_header;
      TextView deviceAbisHeader = ViewBindings.findChildViewById(rootView, id);
      if (deviceAbisHeader == null) {
        break missingId;
      }

      // The id constant keeps its camel-case spelling; renaming the id in the layout removes
      // R.id.guideLineEnd and this line stops compiling until it is updated.
      id = R.id.guideLineEnd;
      Guideline guideLineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guideLineEnd == null) {
        break missingId;
      }

      id = R.id.guidelineStart;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.material_toolbar;
      MaterialToolbar materialToolbar = ViewBindings.findChildViewById(rootView, id);
      if (materialToolbar == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      TextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.server_container;
      ConstraintLayout serverContainer = ViewBindings.findChildViewById(rootView, id);
      if (serverContainer == null) {
        break missingId;
      }

      id = R.id.server_content;
      TextView serverContent = ViewBindings.findChildViewById(rootView, id);
      if (serverContent == null) {
        break missingId;
      }

      id = R.id.server_header;
      TextView serverHeader = ViewBindings.findChildViewById(rootView, id);
      if (serverHeader == null) {
        break missingId;
      }

      id = R.id.user_agreement;
      TextView userAgreement = ViewBindings.findChildViewById(rootView, id);
      if (userAgreement == null) {
        break missingId;
      }

      id = R.id.version_container;
      ConstraintLayout versionContainer = ViewBindings.findChildViewById(rootView, id);
      if (versionContainer == null) {
        break missingId;
      }

      id = R.id.version_content;
      TextView versionContent = ViewBindings.findChildViewById(rootView, id);
      if (versionContent == null) {
        break missingId;
      }

      id = R.id.version_header;
      TextView versionHeader = ViewBindings.findChildViewById(rootView, id);
      if (versionHeader == null) {
        break missingId;
      }

      // Arguments follow the constructor's positional order exactly; the cast throws
      // ClassCastException if the layout root is not a LinearLayout.
      return new HomeAboutFragmentBinding((LinearLayout) rootView, acknowledgements, appBarLayout,
          appNameContainer, appNameContent, appNameHeader, architectureContainer,
          architectureContent, architectureHeader, buildContainer, buildContent, buildHeader,
          deviceAbisContainer, deviceAbisContent, deviceAbisHeader, guideLineEnd, guidelineStart,
          materialToolbar, privacyPolicy, serverContainer, serverContent, serverHeader,
          userAgreement, versionContainer, versionContent, versionHeader);
    }
    // The int id still holds the last value assigned before the break, and getResourceName expands
    // it to package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
