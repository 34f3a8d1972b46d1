/*
 * Base for fragments that inflate the single layout given by getLayoutResId and then finish their
 * setup in onViewReady, once the view exists. The attach context is wrapped by
 * LocaleHelper.onAttach, while the context field holds the host activity, set in onCreate.
 */
package com.ralrenex.mobile.action.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrenex.mobile.util.LocaleHelper;

public abstract class BaseFragment extends Fragment {
    protected Context context;

    protected abstract int getLayoutResId();
    protected abstract void onViewReady(View view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(LocaleHelper.onAttach(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A zero id skips inflation and falls back to the default Fragment behaviour.
        if (getLayoutResId() != 0) {
            return inflater.inflate(getLayoutResId(), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady(view);
    }
}
