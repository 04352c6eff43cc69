/*
 * Shows an empty-report screen whose record button opens MainActivity with the extra "tab" set to
 * 1.
 */
package co.melrenex.pinkbird.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.MainActivity;

public class ReportEmptyFragment extends BaseFragment {
    @BindView(R.id.tv_record_btn)
    TextView tvRecordBtn;

    @Override
    int getLayoutId() {
        return R.layout.fragment_report_empty;
    }

    @OnClick(R.id.tv_record_btn)
    void onRecordBtnClicked(View btn) {
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("tab", 1);
        startActivity(intent);
    }


}
