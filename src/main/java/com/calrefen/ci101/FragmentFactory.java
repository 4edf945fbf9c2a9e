/*
 * Creates the four tab fragments by position and caches each in a static map, so repeated calls
 * for a position return the same instance.
 */
package com.calrefen.ci101;

import com.calrefen.ci101.home.bean.home.Label;
import com.calrefen.ci101.home.view.ContentFragment;
import com.calrefen.ci101.home.view.HomeFragment;
import com.calrefen.ci101.tvShow.view.TvShowFragment;
import com.calrefen.ci101.users.view.UsersFragment;

import java.util.HashMap;

public class FragmentFactory {
    private static HashMap<Integer, BaseFragment> map = new HashMap<>(4);

    public static BaseFragment createFragment(int position) {
        BaseFragment baseFragment = map.get(position);

        if (baseFragment == null) {


            switch (position) {

                case 0:
                    baseFragment = new HomeFragment();
                    break;

                case 1:
                    baseFragment = new TvShowFragment();
                    break;

                case 2:

                    // Position 2 is a ContentFragment for a label with type "2" and id 28.
                    Label label = new Label();
                    label.type = "2";
                    label.id = 28;
                    baseFragment = ContentFragment.newInstance(2, label, 2);
                    break;
                case 3:

                    baseFragment = new UsersFragment();
                    break;
                // Any other position also gets a UsersFragment, cached under its own key, so
                // createFragment(5) returns a different instance from position 3.
                default:
                    baseFragment = new UsersFragment();
                    break;

            }

            map.put(position, baseFragment);


        }
        return baseFragment;
    }

    public static int getCount() {

        return 4;
    }
}
