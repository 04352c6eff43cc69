/*
 * Subscription screen built on data binding. onActivityCreated gets a fragment-scoped
 * VipViewModel, gives it a BillingManager and a GoogleLoginHelper, binds it to the layout, starts
 * the subscription query and observes the view model's state to show or hide a loading dialog. The
 * close button logs an event and finishes the host activity. Later lifecycle calls reach the same
 * view model: onResume drops billing once subscribed, onDestroy dismisses the dialog and releases
 * the view model, and activity results are forwarded to it.
 */
package co.melrenex.pinkbird.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.melrenex.auth.google.GoogleLoginHelper;
import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.analytics.AnalyticsLogger;
import co.melrenex.pinkbird.base.billing.BillingManager;
import co.melrenex.pinkbird.d.VipBinding;
import co.melrenex.pinkbird.viewmodel.VipViewModel;

public class VipFragment extends Fragment {

    public static VipFragment newInstance() {
        return new VipFragment();
    }

    private LoadingDialog loadingDialog;
    private VipBinding binding;
    private VipViewModel viewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.vip_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model outlives configuration changes, but it gets a new billing manager and
        // navigator every time this method runs.
        viewModel = ViewModelProviders.of(this).get(VipViewModel.class);
        viewModel.setBillingManager(new BillingManager(getActivity(), ""));
        viewModel.setNavigator(new GoogleLoginHelper(getActivity(), ""));
        binding.setViewModel(viewModel);

        // The query starts before the observer is attached. LiveData still delivers its latest
        // value when observation begins.
        viewModel.querySubscription();
        loadingDialog = new LoadingDialog(getActivity());

        viewModel.getStateLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                if (loadingDialog == null) {
                    return;
                }
                // state 0 means loading
                if (integer == null || integer != 0) {
                    loadingDialog.dismiss();
                } else if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });

        binding.getRoot().findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The FromPage parameter comes from the host activity through
                // VipViewModel.getFromPage before the activity is finished.
                AnalyticsLogger.logEventWithParam(v.getContext(), "Page_Vip_Click_X", "FromPage", VipViewModel.getFromPage(getActivity()));
                getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once a subscription is active, every resume disconnects billing.
        if (viewModel != null && viewModel.isSubscribed()) {
            viewModel.disconnectBilling();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (viewModel != null) {
            viewModel.release();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of flows started for this fragment go to the view model; before
        // onActivityCreated they are ignored.
        if (viewModel != null) {
            viewModel.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
