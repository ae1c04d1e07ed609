/*
 * Looks up each required child of the fragment_login_start layout by id and keeps it in a final
 * public field, so callers reach the header, the four info blocks, the guidelines, the scroll
 * view, the logo and the three buttons without searching again. inflate builds the view tree from
 * the layout and hands its root to bind; bind can also be called on a tree that already exists.
 * bind checks every id in a fixed order and either returns an instance with all fields filled or
 * throws, so an instance created through bind starts with no null field.
 */
package com.cytefen.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.cytefen.android.R;
import com.cytefen.android.auth.ui2.LandingPageBlockView;

public final class FragmentLoginStartBinding {
    /**
     * The layout's top-level view; once all lookups succeed, bind casts the view it received to
     * ConstraintLayout, so a root of another type ends in ClassCastException.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final TextView header;

    @NonNull
    public final LandingPageBlockView infoBlock1;

    @NonNull
    public final LandingPageBlockView infoBlock2;

    @NonNull
    public final LandingPageBlockView infoBlock3;

    @NonNull
    public final LandingPageBlockView infoBlock4;

    @NonNull
    public final Button login;

    /**
     * Guidelines are ConstraintLayout helpers that draw nothing themselves, yet bind requires each
     * of the four just like the visible views.
     */
    @NonNull
    public final Guideline loginMarginEndGuide;

    @NonNull
    public final Guideline loginMarginStartGuide;

    @NonNull
    public final Guideline loginScrollMarginEndGuide;

    @NonNull
    public final Guideline loginScrollMarginStartGuide;

    @NonNull
    public final ScrollView loginScrollView;

    @NonNull
    public final ImageView logo;

    @NonNull
    public final Button signUp;

    @NonNull
    public final Button watchVideo;

    public FragmentLoginStartBinding(@NonNull ConstraintLayout rootView, @NonNull TextView header,
                                     @NonNull LandingPageBlockView infoBlock1,
                                     @NonNull LandingPageBlockView infoBlock2,
                                     @NonNull LandingPageBlockView infoBlock3,
                                     @NonNull LandingPageBlockView infoBlock4, @NonNull Button login,
                                     @NonNull Guideline loginMarginEndGuide,
                                     @NonNull Guideline loginMarginStartGuide,
                                     @NonNull Guideline loginScrollMarginEndGuide,
                                     @NonNull Guideline loginScrollMarginStartGuide,
                                     @NonNull ScrollView loginScrollView, @NonNull ImageView logo,
                                     @NonNull Button signUp, @NonNull Button watchVideo) {
        this.rootView = rootView;
        this.header = header;
        this.infoBlock1 = infoBlock1;
        this.infoBlock2 = infoBlock2;
        this.infoBlock3 = infoBlock3;
        this.infoBlock4 = infoBlock4;
        this.login = login;
        this.loginMarginEndGuide = loginMarginEndGuide;
        this.loginMarginStartGuide = loginMarginStartGuide;
        this.loginScrollMarginEndGuide = loginScrollMarginEndGuide;
        this.loginScrollMarginStartGuide = loginScrollMarginStartGuide;
        this.loginScrollView = loginScrollView;
        this.logo = logo;
        this.signUp = signUp;
        this.watchVideo = watchVideo;
    }

    /**
     * Returns the very object bind received, not a copy or wrapper.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * When attachToParent is true, parent must not be null, because addView is called on it
     * directly; when it is false, parent may be null.
     */
    @NonNull
    public static FragmentLoginStartBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent,
                                                    boolean attachToParent) {
        // Passing parent with attachToRoot false lets LayoutInflater give the root layout params
        // made by parent, while the attaching itself is left to the step below.
        View root = inflater.inflate(R.layout.fragment_login_start, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after any attach, so when a required view is missing the root is already a
        // child of parent at the moment the exception is thrown.
        return bind(root);
    }

    /**
     * Because id is written before each search, a break leaves it on the view just found absent;
     * the first absent view in the listed order is the one reported, even when later ones are
     * absent too.
     */
    @NonNull
    public static FragmentLoginStartBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.header;
            TextView header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.info_block_1;
            LandingPageBlockView infoBlock1 = ViewBindings.findChildViewById(rootView, id);
            if (infoBlock1 == null) {
                break missingId;
            }

            id = R.id.info_block_2;
            LandingPageBlockView infoBlock2 = ViewBindings.findChildViewById(rootView, id);
            if (infoBlock2 == null) {
                break missingId;
            }

            id = R.id.info_block_3;
            LandingPageBlockView infoBlock3 = ViewBindings.findChildViewById(rootView, id);
            if (infoBlock3 == null) {
                break missingId;
            }

            id = R.id.info_block_4;
            LandingPageBlockView infoBlock4 = ViewBindings.findChildViewById(rootView, id);
            if (infoBlock4 == null) {
                break missingId;
            }

            id = R.id.login;
            Button login = ViewBindings.findChildViewById(rootView, id);
            if (login == null) {
                break missingId;
            }

            id = R.id.login_margin_end_guide;
            Guideline loginMarginEndGuide = ViewBindings.findChildViewById(rootView, id);
            if (loginMarginEndGuide == null) {
                break missingId;
            }

            id = R.id.login_margin_start_guide;
            Guideline loginMarginStartGuide = ViewBindings.findChildViewById(rootView, id);
            if (loginMarginStartGuide == null) {
                break missingId;
            }

            id = R.id.login_scroll_margin_end_guide;
            Guideline loginScrollMarginEndGuide = ViewBindings.findChildViewById(rootView, id);
            if (loginScrollMarginEndGuide == null) {
                break missingId;
            }

            id = R.id.login_scroll_margin_start_guide;
            Guideline loginScrollMarginStartGuide = ViewBindings.findChildViewById(rootView, id);
            if (loginScrollMarginStartGuide == null) {
                break missingId;
            }

            id = R.id.login_scroll_view;
            ScrollView loginScrollView = ViewBindings.findChildViewById(rootView, id);
            if (loginScrollView == null) {
                break missingId;
            }

            id = R.id.logo;
            ImageView logo = ViewBindings.findChildViewById(rootView, id);
            if (logo == null) {
                break missingId;
            }

            id = R.id.sign_up;
            Button signUp = ViewBindings.findChildViewById(rootView, id);
            if (signUp == null) {
                break missingId;
            }

            id = R.id.watch_video;
            Button watchVideo = ViewBindings.findChildViewById(rootView, id);
            if (watchVideo == null) {
                break missingId;
            }

            // Reached only when all fourteen lookups found a view; the root itself must be a
            // ConstraintLayout for this cast to succeed.
            return new FragmentLoginStartBinding((ConstraintLayout) rootView, header, infoBlock1,
                    infoBlock2, infoBlock3, infoBlock4, login, loginMarginEndGuide,
                    loginMarginStartGuide, loginScrollMarginEndGuide, loginScrollMarginStartGuide,
                    loginScrollView, logo, signUp, watchVideo);
        }
        // getResourceName gives a name of the form package:id/entry; for example, if header and
        // the first two info blocks exist but info_block_3 does not, id holds R.id.info_block_3
        // here and the message ends with that name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
