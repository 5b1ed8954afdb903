/*
 * Reads the asset name from the launching intent, titles the black top bar, makes its back icon
 * finish the activity, then loads that asset into the PDF view.
 */
package com.fenvolix.hvacr.ui.my;

import android.os.Bundle;

import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseActivity;
import com.fenvolix.hvacr.databinding.ActivityPdfBinding;
import com.fenvolix.hvacr.databinding.LayoutTopBarBlackBinding;

/**
 * Shows a product manual bundled in assets; the "fileName" extra names the PDF.
 */
public class PdfActivity extends BaseActivity {
    private ActivityPdfBinding binding;
    private LayoutTopBarBlackBinding topBarBinding;
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPdfBinding.inflate(getLayoutInflater());
        // The top bar is bound on the same root, so its views must be part of the inflated
        // activity layout.
        topBarBinding = LayoutTopBarBlackBinding.bind(binding.getRoot());
        setContentView(binding.getRoot());

        fileName = getIntent().getStringExtra("fileName");

        // Runs only after both bindings and fileName are set, since it reads all three.
        initDataAndViews();
    }

    @Override
    protected void initDataAndViews() {
        topBarBinding.tvTitle.setText(R.string.product_manual);
        topBarBinding.ivBack.setOnClickListener(v -> finish());

        binding.pdfView.fromAsset(fileName).load();
    }
}
