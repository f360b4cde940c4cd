/*
 * Shows two FavoriteListFragment instances behind a pair of radio buttons and swaps between them
 * in the R.id.fragments container. onCreate builds both fragments, one with favorite_type 2 and
 * one with 0, and wires each button to changeFrament. initFragment places the type-2 fragment
 * first, so currentFragment has to start as that same instance. changeFrament compares its target
 * with currentFragment to decide whether a switch is needed, then records the new one.
 */
package com.bridevo.base.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.b.ak;
import android.support.v4.b.r;
import android.support.v4.b.z;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.k;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.fragment.FavoriteListFragment;

public class MeFavoriteActivity extends ExtendBaseActivity {

    private r currentFragment;
    private z fragmentManager;
    private ImageView left;
    private static final String TAB_FAVORITE = "favorite";
    private static final String TAB_FAVORITED = "favorited";
    RadioButton favorite_btn, favorited_btn;
    r favoritedFragment, favoriteFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_favorite);
        // When Config.getUser(true) returns null the activity calls finish, but execution does not
        // stop here, so the rest of onCreate still sets up views and fragments.
        if (Config.getUser(true) == null) {
            this.finish();
        }

        left = ac.a(this, R.id.left);
        Drawable image = k.a(getResources().getDrawable(R.mipmap.nav_btn_return_normal), getResources().getColorStateList(R.color.global_item_drawable_tint_color));
        left.setImageDrawable(image);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        favorited_btn = ac.a(this, R.id.favorited_btn);
        favorited_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the checked transition acts; when the other tab's handler unchecks this
                // button, the listener runs with isChecked false and does nothing.
                if (isChecked) {
                    event("me_present_tab_favorited");
                    changeFrament(favoritedFragment, TAB_FAVORITED);
                    favorited_btn.setChecked(true);
                    // Setting both buttons explicitly leaves exactly one checked; unchecking the
                    // other button re-enters its listener with false, which is ignored.
                    favorite_btn.setChecked(false);
                }
            }
        });
        favorite_btn = ac.a(this, R.id.favorite_btn);
        favorite_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    event("me_present_tab_favorite");
                    changeFrament(favoriteFragment, TAB_FAVORITE);
                    favorite_btn.setChecked(true);
                    favorited_btn.setChecked(false);
                }
            }
        });

        fragmentManager = getSupportFragmentManager();
        // The chained assignment makes currentFragment and favoritedFragment one instance, which
        // initFragment relies on, because changeFrament skips any target equal to currentFragment.
        currentFragment = favoritedFragment = new FavoriteListFragment();
        favoriteFragment = new FavoriteListFragment();
        // Each fragment gets its own favorite_type argument, 2 for favoritedFragment and 0 for
        // favoriteFragment, and both are set before initFragment runs.
        Bundle bundle1 = new Bundle();
        bundle1.putInt("favorite_type", 2);
        favoritedFragment.setArguments(bundle1);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("favorite_type", 0);
        favoriteFragment.setArguments(bundle2);
        initFragment();
    }

    // Instance state is deliberately not saved.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Puts favoritedFragment into R.id.fragments under the TAB_FAVORITED tag; onCreate calls it
     * once, after both fragments have their arguments.
     */
    private void initFragment() {
        ak transaction = fragmentManager.a();
        transaction.a(R.id.fragments, favoritedFragment, TAB_FAVORITED).b();
    }

    /**
     * Returns without work when the target is already current, e.g. tapping the tab already shown.
     * Otherwise a fragment with isAdded false takes the branch that supplies the container id and
     * tag, and an already added one takes the other branch, so each fragment is given the
     * container and tag only on its first display.
     */
    public void changeFrament(r targetFragment, String tag) {
        if (targetFragment != currentFragment) {
            ak transaction = fragmentManager.a();
            if (!targetFragment.isAdded()) {
                transaction.a(currentFragment).a(R.id.fragments, targetFragment, tag).b();
            } else {
                transaction.a(currentFragment).b(targetFragment).b();
            }
            // Recorded after the transaction so that the next call compares against the fragment
            // now on screen.
            currentFragment = targetFragment;
        }
    }
}
