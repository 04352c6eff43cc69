/*
 * Base for layout-driven fragments. It inflates the subclass's getLayoutId layout once, binds
 * ButterKnife views to it, and caches it in rootView, so later onCreateView calls return the same
 * view. On resume and pause it reports the class's canonical name to StatisAgent as a page start
 * and end.
 */
package co.melrenex.pinkbird.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import co.melrenex.pinkbird.analytics.StatisAgent;

public abstract class BaseFragment extends Fragment {
    Context mContext;
    View rootView;

    abstract int getLayoutId();

    /**
     * Returns getView() directly, so it yields null instead of throwing whenever the fragment has
     * no view.
     */
    public View requireView() {
        return getView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A cached view skips both inflation and binding, so bound fields keep pointing at the
        // first view.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            ButterKnife.bind(this, rootView);
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext stays null until onCreate has run.
        mContext = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisAgent.onPageStart(getClass().getCanonicalName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisAgent.onPageEnd(getClass().getCanonicalName());
    }
}
