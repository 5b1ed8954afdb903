/*
 * Lists the product manuals, and each row opens PdfActivity with a fixed PDF file name under the
 * "fileName" extra. Setup follows the other screens: inflate the screen, bind the black top bar
 * inside its view tree, set the content, then wire up the title, the back button and the rows.
 */
package com.fenvolix.hvacr.ui.my;

import android.os.Bundle;
import android.view.View;

import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseActivity;
import com.fenvolix.hvacr.databinding.ActivityManualListBinding;
import com.fenvolix.hvacr.databinding.LayoutTopBarBlackBinding;
import com.fenvolix.hvacr.utils.IntentUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 产品说明书列表
 */
public class ManualListActivity extends BaseActivity {

    private ActivityManualListBinding binding;
    private LayoutTopBarBlackBinding topBarBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityManualListBinding.inflate(getLayoutInflater());
        View rootView = binding.getRoot();

        // Binding works before setContentView because the lookups run on the inflated tree, not on
        // the window.
        topBarBinding = LayoutTopBarBlackBinding.bind(rootView);

        setContentView(rootView);

        initDataAndViews();
    }

    @Override
    protected void initDataAndViews() {
        topBarBinding.tvTitle.setText(R.string.product_manual);
        topBarBinding.ivBack.setOnClickListener(v -> finish());

        // The file names are the ones DeviceInfoFragment opens for each device type.
        binding.llMG100.setOnClickListener(v -> openManual("Manual_MG100_en.pdf"));
        binding.llMG10.setOnClickListener(v -> openManual("Manual_MG10_en.pdf"));
        binding.llRCS320.setOnClickListener(v -> openManual("Manual_RCS320_en.pdf"));
        binding.llRCS320CV.setOnClickListener(v -> openManual("Manual_RCS320CV_en.pdf"));
    }

    /**
     * Every row passes its name under the same "fileName" key, so the rows differ only in the
     * string.
     */
    private void openManual(String fileName) {
        Map<String, Object> bundle = new HashMap<>();
        bundle.put("fileName", fileName);
        IntentUtil.startActivity(mInstance, PdfActivity.class, bundle);
    }
}
