/*
 * Lets the user enter a target charging or recovery weight, plus optional tank limits, checks the
 * entries, and returns the target to the launching screen. onCreate reads the unit, the current
 * target and the mode from the Intent, then initDataAndViews fills the target fields and three
 * tank field pairs (empty, full, safe) from saved preferences and wires the listeners. A shared
 * TextWatcher recomputes full − empty − safe into a label after every tank edit, converting each
 * pair to grams through getInputGrams. On save, onSaveClick builds a weight string and
 * range-checks it. When excess protection is on, it also validates the tank fields, compares the
 * target with that computed label and stores the tank strings, then returns "setWeightStr" and
 * "weightMax" with RESULT_OK.
 */
package com.fenvolix.hvacr.ui.device.rcs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import com.priteren.core.util.PreferenceUtils;
import com.priteren.core.util.ToastUtil;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseActivity;
import com.fenvolix.hvacr.databinding.ActivityRecoverySettingRcsBinding;
import com.fenvolix.hvacr.databinding.LayoutTopBarBlackBinding;
import com.fenvolix.hvacr.utils.WeightUnitUtil;

public class RCSRecoverySettingActivity extends BaseActivity {

    public static RCSRecoverySettingActivity newInstance() {
        return new RCSRecoverySettingActivity();
    }

    private ActivityRecoverySettingRcsBinding binding;
    private LayoutTopBarBlackBinding topBarBinding;

    /**
     * Unit key from the Intent. The code handles "kg-g" and "lbs-oz" (two fields) and "kg", "lbs"
     * and "oz" (second field only); any other key converts to 0 grams.
     */
    private String weightUnit;
    /**
     * Target weight in string form, such as "5kg 300g", "3lbs 4.5oz" or "1.250kg". It is read from
     * the Intent and replaced by the rebuilt string on save.
     */
    private String setWeightStr;
    /**
     * Either "charging" or "recovery"; it picks the titles and which toast texts are shown.
     */
    private String chargingOrRecovery;
    private boolean isDualUnit;
    /**
     * Mirrors the "preference_tank_excess_protection" preference; it decides whether the tank
     * fields are shown and whether save checks them.
     */
    private boolean excessProtectionSwitch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityRecoverySettingRcsBinding.inflate(getLayoutInflater());
        // The top bar is bound from the same root view, so both bindings point into one inflated
        // hierarchy.
        topBarBinding = LayoutTopBarBlackBinding.bind(binding.getRoot());
        setContentView(binding.getRoot());

        weightUnit = getIntent().getStringExtra("weightUnit");
        setWeightStr = getIntent().getStringExtra("setWeightStr");
        // A hyphen marks a two-part unit such as "kg-g". A null unit counts as single-unit here.
        isDualUnit = (weightUnit != null && weightUnit.contains("-"));
        // Read before initDataAndViews runs, because the title choice and the save toasts compare
        // this value with string literals.
        chargingOrRecovery = getIntent().getStringExtra("chargingOrRecovery");

        initDataAndViews();
    }

    @Override
    protected void initDataAndViews() {
        topBarBinding.ivBack.setOnClickListener(v -> finish());

        // Only charging mode changes tvSettingTitle; recovery keeps whatever text the layout gives
        // it.
        if (chargingOrRecovery.equals("charging")) {
            binding.tvSettingTitle.setText(getString(R.string.charging_parameters));
            topBarBinding.tvTitle.setText(getString(R.string.charging_value_set));
        } else {
            topBarBinding.tvTitle.setText(getString(R.string.recovery_amount_settings));
        }

        // 显示回收量/加注量数据
        showRecoveryDataView();

        // 读取预设值并填充
        String emptyPreset = PreferenceUtils.getPrefString(this, "preference_tank_empty_weight", "");
        // Presets are weight strings earlier written by buildWeightString in onSaveClick, so
        // showTankDataView can split them back into the same two-field form. An empty default
        // leaves the fields blank with only unit labels.
        String fullPreset = PreferenceUtils.getPrefString(this, "preference_tank_full_weight", "");
        String safePreset = PreferenceUtils.getPrefString(this, "preference_tank_safe_weight", "");
        showTankDataView(binding.etTankEmptyValue1, binding.etTankEmptyValue2, binding.tvTankEmptyUnit1, binding.tvTankEmptyUnit2, binding.llTankEmptyValue1, emptyPreset);
        showTankDataView(binding.etTankFullValue1, binding.etTankFullValue2, binding.tvTankFullUnit1, binding.tvTankFullUnit2, binding.llTankFullValue1, fullPreset);
        showTankDataView(binding.etTankSafeValue1, binding.etTankSafeValue2, binding.tvTankSafeUnit1, binding.tvTankSafeUnit2, binding.llTankSafeValue1, safePreset);

        // 监听输入变化，实时计算安全值
        addTankInputTextWatchers();
        // Called once after the presets are filled so the label reflects them before the user
        // edits anything.
        autoCalculateTankSafeValue();

        // 保存
        binding.btnSave.setOnClickListener(v -> onSaveClick());

        // 防超装防护开关
        excessProtectionSwitch = PreferenceUtils.getPrefBoolean(this, "preference_tank_excess_protection", false);
        // Icon and panel visibility are set from the stored flag, and the click handler below
        // keeps them in step when it flips the flag.
        binding.ibExcessProtection.setImageResource(excessProtectionSwitch ? R.mipmap.ic_state_enable : R.mipmap.ic_state_disable);
        binding.llTankParameters.setVisibility(excessProtectionSwitch ? View.VISIBLE : View.GONE);
        binding.ibExcessProtection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    excessProtectionSwitch = !excessProtectionSwitch;
                    binding.ibExcessProtection.setImageResource(excessProtectionSwitch ? R.mipmap.ic_state_enable : R.mipmap.ic_state_disable);
                    binding.llTankParameters.setVisibility(excessProtectionSwitch ? View.VISIBLE : View.GONE);
                    // The toggle is saved at once, even if the user leaves without pressing save;
                    // the tank values themselves are saved only by onSaveClick.
                    PreferenceUtils.setPrefBoolean(mInstance, "preference_tank_excess_protection", excessProtectionSwitch);
                }
            });
    }

    /**
     * 显示回收量/加注量输入UI
     */
    private void showRecoveryDataView() {
        // With a saved target the string is split into fields; without one only the unit labels
        // are set from the unit key.
        if (!TextUtils.isEmpty(setWeightStr)) {
            switch (weightUnit) {
                // For example "5kg 300g" splits on the space into "5kg" and "300g", and stripping
                // the unit suffixes gives "5" and "300".
                case "kg-g": {
                    String[] strings = setWeightStr.split(" ");
                    String value1 = strings[0].replace("kg", "");
                    binding.etValue1.setText(value1);
                    binding.tvUnit1.setText("kg");
                    String value2 = strings[1].replace("g", "");
                    binding.etValue2.setText(value2);
                    binding.tvUnit2.setText("g");
                    binding.llValue1.setVisibility(View.VISIBLE);
                    break;
                }
                case "lbs-oz": {
                    String[] strings = setWeightStr.split(" ");
                    String value1 = strings[0].replace("lbs", "");
                    binding.etValue1.setText(value1);
                    binding.tvUnit1.setText("lbs");
                    String value2 = strings[1].replace("oz", "");
                    binding.etValue2.setText(value2);
                    binding.tvUnit2.setText("oz");
                    binding.llValue1.setVisibility(View.VISIBLE);
                    break;
                }
                // Single unit: "1.250kg" with unit "kg" becomes "1.250" in the second field, and
                // the first field's container is hidden.
                default: {
                    binding.llValue1.setVisibility(View.GONE);
                    String value2 = setWeightStr.replace(weightUnit, "");
                    binding.etValue2.setText(value2);
                    binding.tvUnit2.setText(weightUnit);
                    break;
                }
            }
        } else {
            // For "lbs-oz", splitting on "-" gives the labels "lbs" and "oz".
            if (isDualUnit) {
                binding.llValue1.setVisibility(View.VISIBLE);
                String[] units = weightUnit.split("-");
                binding.tvUnit1.setText(units[0]);
                binding.tvUnit2.setText(units[1]);
            } else {
                binding.llValue1.setVisibility(View.GONE);
                binding.tvUnit2.setText(weightUnit);
            }
        }
    }

    /**
     * 显示存储罐参数输入UI
     */
    private void showTankDataView(EditText et1, EditText et2, TextView tv1, TextView tv2, View llContainer, String preset) {
        // Same parsing as showRecoveryDataView, applied to any one of the three tank field pairs
        // passed in.
        if (!TextUtils.isEmpty(preset)) {
            switch (weightUnit) {
                case "kg-g":
                    String[] strings = preset.split(" ");
                    et1.setText(strings[0].replace("kg", ""));
                    tv1.setText("kg");
                    // A preset without a space leaves the low-unit field empty instead of reading
                    // a second part.
                    et2.setText(strings.length > 1 ? strings[1].replace("g", "") : "");
                    tv2.setText("g");
                    llContainer.setVisibility(View.VISIBLE);
                    break;
                case "lbs-oz":
                    strings = preset.split(" ");
                    et1.setText(strings[0].replace("lbs", ""));
                    tv1.setText("lbs");
                    et2.setText(strings.length > 1 ? strings[1].replace("oz", "") : "");
                    tv2.setText("oz");
                    llContainer.setVisibility(View.VISIBLE);
                    break;
                default:
                    llContainer.setVisibility(View.GONE);
                    // The unit suffix is removed from the preset, so "20.000kg" leaves "20.000".
                    et2.setText(preset.replace(weightUnit, ""));
                    tv2.setText(weightUnit);
                    break;
            }
        } else {
            if (isDualUnit) {
                llContainer.setVisibility(View.VISIBLE);
                String[] units = weightUnit.split("-");
                tv1.setText(units[0]);
                tv2.setText(units[1]);
            } else {
                llContainer.setVisibility(View.GONE);
                tv2.setText(weightUnit);
            }
        }
    }

    /**
     * 为存储罐输入框添加监听，变化时实时计算安全值
     */
    private void addTankInputTextWatchers() {
        // One watcher instance serves all six tank fields, because any edit changes the same
        // computed result.
        TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    autoCalculateTankSafeValue();
                }
            };

        binding.etTankEmptyValue1.addTextChangedListener(watcher);
        binding.etTankEmptyValue2.addTextChangedListener(watcher);
        binding.etTankFullValue1.addTextChangedListener(watcher);
        binding.etTankFullValue2.addTextChangedListener(watcher);
        // The safe-value fields are watched too, since safe is subtracted in the calculation.
        binding.etTankSafeValue1.addTextChangedListener(watcher);
        binding.etTankSafeValue2.addTextChangedListener(watcher);
    }

    /**
     * 自动计算并显示安全值
     */
    private void autoCalculateTankSafeValue() {
        // Runs on every keystroke, so partial or non-numeric text must not crash. Any exception
        // just shows "--".
        try {
            double emptyG = getInputGrams(binding.etTankEmptyValue1, binding.etTankEmptyValue2);
            double fullG = getInputGrams(binding.etTankFullValue1, binding.etTankFullValue2);
            double safeG = getInputGrams(binding.etTankSafeValue1, binding.etTankSafeValue2);

            // Example in "kg-g": full 20kg 0g, empty 5kg 0g and safe 1kg 0g give 20000 − 5000 −
            // 1000 = 14000 g.
            double result = fullG - emptyG - safeG;
            if (result < 0) {
                binding.tvTankSafeValue.setText("--");
                return;
            }

            // The gram result is turned back into the current unit's display form by
            // WeightUnitUtil; onSaveClick later reads this label as the upper limit.
            String weightText = WeightUnitUtil.convertWeight(result, weightUnit);
            binding.tvTankSafeValue.setText(weightText);
        } catch (Exception e) {
            binding.tvTankSafeValue.setText("--");
        }
    }

    /**
     * 获取输入的重量并转换为克
     */
    private double getInputGrams(EditText et1, EditText et2) {
        // Fields are trimmed, so whitespace-only input counts as empty and becomes 0.
        String str1 = et1.getText().toString().trim();
        String str2 = et2.getText().toString().trim();
        // An empty field counts as 0. Non-numeric text throws NumberFormatException, which
        // autoCalculateTankSafeValue and validateInputs catch.
        double value1 = TextUtils.isEmpty(str1) ? 0 : Double.parseDouble(str1);
        double value2 = TextUtils.isEmpty(str2) ? 0 : Double.parseDouble(str2);

        // Dual units add the low part to the high part; single units read only the second field,
        // so the first field is ignored there.
        if (isDualUnit) {
            switch (weightUnit) {
                case "lbs-oz":
                    // For example 2 lbs 8 oz gives 2 × 453.59237 + 8 × 28.349523125 = 907.18474 +
                    // 226.796185 = 1133.980925 g.
                    return value1 * 453.59237 + value2 * 28.349523125;
                case "kg-g":
                    // For example 3 kg 500 g gives 3 × 1000 + 500 = 3500 g.
                    return value1 * 1000 + value2;
                default:
                    return 0;
            }
        } else {
            switch (weightUnit) {
                case "lbs":
                    return value2 * 453.59237;
                case "kg":
                    return value2 * 1000;
                case "oz":
                    return value2 * 28.349523125;
                default:
                    return 0;
            }
        }
    }

    /**
     * 构建重量字符串
     */
    private String buildWeightString(EditText et1, EditText et2) {
        // Produces the same string shapes that showTankDataView and showRecoveryDataView parse
        // back. It throws NumberFormatException on non-numeric text.
        if (isDualUnit) {
            String s1 = et1.getText().toString().trim();
            String s2 = et2.getText().toString().trim();
            double value1 = TextUtils.isEmpty(s1) ? 0 : Double.parseDouble(s1);
            double value2 = TextUtils.isEmpty(s2) ? 0 : Double.parseDouble(s2);

            switch (weightUnit) {
                case "lbs-oz":
                    // The pound part is truncated and the ounces are rounded to one decimal, so
                    // "3" and "4.56" become "3lbs 4.6oz". Locale.US keeps the decimal point as '.'
                    // whatever the device locale.
                    return (int) value1 + "lbs " + String.format(Locale.US, "%.1f", value2) + "oz";
                case "kg-g":
                    // Both parts are truncated toward zero, so "2.7" and "350.9" become "2kg
                    // 350g".
                    return (int) value1 + "kg " + (int) value2 + "g";
                default:
                    return "0kg 0g";
            }
        } else {
            String s2 = et2.getText().toString().trim();
            double value2 = TextUtils.isEmpty(s2) ? 0 : Double.parseDouble(s2);
            switch (weightUnit) {
                case "lbs":
                    // Precision depends on the unit: two decimals for lbs, three for kg and one
                    // for oz, so "1.25" in kg becomes "1.250kg".
                    return String.format(Locale.US, "%.2f", value2) + "lbs";
                case "kg":
                    return String.format(Locale.US, "%.3f", value2) + "kg";
                case "oz":
                    return String.format(Locale.US, "%.1f", value2) + "oz";
                default:
                    return "0" + weightUnit;
            }
        }
    }

    /**
     * 校验输入
     */
    private boolean validateInputs() {
        // The checks run in a fixed order (empty, full, safe, parse, full > empty, capacity >
        // safe), and only the first failing one shows its toast.
        String emptyStr1 = binding.etTankEmptyValue1.getText().toString().trim();
        String emptyStr2 = binding.etTankEmptyValue2.getText().toString().trim();
        String fullStr1 = binding.etTankFullValue1.getText().toString().trim();
        String fullStr2 = binding.etTankFullValue2.getText().toString().trim();
        String safeStr1 = binding.etTankSafeValue1.getText().toString().trim();
        String safeStr2 = binding.etTankSafeValue2.getText().toString().trim();

        // A dual-unit entry is missing only when both of its fields are blank; a single-unit entry
        // needs the second field.
        if (isDualUnit) {
            if (TextUtils.isEmpty(emptyStr1) && TextUtils.isEmpty(emptyStr2)) {
                Toast.makeText(this, getString(R.string.toast_enter_empty_tank_weight), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            if (TextUtils.isEmpty(emptyStr2)) {
                Toast.makeText(this, getString(R.string.toast_enter_empty_tank_weight), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (isDualUnit) {
            if (TextUtils.isEmpty(fullStr1) && TextUtils.isEmpty(fullStr2)) {
                Toast.makeText(this, getString(R.string.toast_enter_full_tank_weight), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            if (TextUtils.isEmpty(fullStr2)) {
                Toast.makeText(this, getString(R.string.toast_enter_full_tank_weight), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (isDualUnit) {
            if (TextUtils.isEmpty(safeStr1) && TextUtils.isEmpty(safeStr2)) {
                Toast.makeText(this, getString(R.string.toast_enter_safe_value), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            if (TextUtils.isEmpty(safeStr2)) {
                Toast.makeText(this, getString(R.string.toast_enter_safe_value), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // Parsing comes after the blank checks, so a blank field has already been rejected; a
        // non-numeric one is caught here.
        double emptyG, fullG, safeG;
        try {
            emptyG = getInputGrams(binding.etTankEmptyValue1, binding.etTankEmptyValue2);
            fullG = getInputGrams(binding.etTankFullValue1, binding.etTankFullValue2);
            safeG = getInputGrams(binding.etTankSafeValue1, binding.etTankSafeValue2);
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(R.string.toast_input_value_error), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (fullG <= emptyG) {
            Toast.makeText(this, R.string.toast_full_must_exceed_empty, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Example: empty 5000 g, full 20000 g and safe 15000 g gives 15000 ≤ 15000, which is
        // rejected. A strictly positive result is required, and autoCalculateTankSafeValue shows
        // it.
        if ((fullG - emptyG) <= safeG) {
            Toast.makeText(this, getString(R.string.toast_safe_value_invalid), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    // 保存点击
    private void onSaveClick() {
        // Checks the target in stages (presence, parse, gram range, and tank limits when
        // protection is on); each failure shows a toast and leaves the screen open.
        String str1 = binding.etValue1.getText().toString().trim();
        String str2 = binding.etValue2.getText().toString().trim();

        if (isDualUnit) {
            if (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) {
                if (chargingOrRecovery.equals("recovery")) {
                    Toast.makeText(this, getString(R.string.toast_enter_recovery_weight), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.toast_enter_charging_weight), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        } else {
            if (TextUtils.isEmpty(str2)) {
                if (chargingOrRecovery.equals("recovery")) {
                    Toast.makeText(this, getString(R.string.toast_enter_recovery_weight), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.toast_enter_charging_weight), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }

        try {
            // The field is overwritten before the range checks. A later rejection leaves the
            // rebuilt string in setWeightStr, but nothing is returned until every check passes.
            setWeightStr = buildWeightString(binding.etValue1, binding.etValue2);
        } catch (NumberFormatException e) {
            Toast.makeText(this, getString(chargingOrRecovery.equals("recovery") ? R.string.toast_enter_recovery_weight : R.string.toast_enter_charging_weight), Toast.LENGTH_SHORT).show();
            return;
        }

        // The range checks below use this int result from WeightUnitUtil: not above 0, below 20,
        // or above RCSDetailFragment.MAX_VALUE. Each has its own toast, and the min and max texts
        // are filled in by WeightUnitUtil for the current unit.
        int value = WeightUnitUtil.parseToGrams(setWeightStr, weightUnit);

        if (value <= 0) {
            if (chargingOrRecovery.equals("recovery")) {
                ToastUtil.showShortToast(mInstance, getString(R.string.toast_enter_recovery_weight));
            } else {
                ToastUtil.showShortToast(mInstance, getString(R.string.toast_enter_charging_weight));
            }
        } else if (value < 20) {
            if (chargingOrRecovery.equals("recovery")) {
                ToastUtil.showShortToast(mInstance, String.format(getString(R.string.toast_recovery_min_tip), WeightUnitUtil.getMinWeight(weightUnit)));
            } else {
                ToastUtil.showShortToast(mInstance, String.format(getString(R.string.toast_charging_min_tip), WeightUnitUtil.getMinWeight(weightUnit)));
            }
        } else if (value > RCSDetailFragment.MAX_VALUE) {

            if (chargingOrRecovery.equals("recovery")) {
                ToastUtil.showShortToast(mInstance, String.format(getString(R.string.toast_recovery_max_tip), WeightUnitUtil.getMaxWeight(RCSDetailFragment.MAX_VALUE,weightUnit)));
            } else {
                ToastUtil.showShortToast(mInstance, String.format(getString(R.string.toast_charging_max_tip), WeightUnitUtil.getMaxWeight( RCSDetailFragment.MAX_VALUE, weightUnit)));
            }
        } else {
            // Stays empty when protection is off, so the caller then receives "" as "weightMax".
            String weightMax = "";
            Intent intent = new Intent();

            if (excessProtectionSwitch) {
                // Tank validation runs only after the target itself passed, so a target error is
                // reported first.
                if (!validateInputs()) {
                    return;
                }
                // validateInputs has just passed on these same fields, so full − empty − safe is
                // positive and the negative branch cannot have set this label to "--".
                weightMax = binding.tvTankSafeValue.getText().toString();

                if (!TextUtils.isEmpty(weightMax)) {

                    // The target and the label are both converted through parseToGrams with the
                    // same unit, so the comparison is in one scale.
                    if (value > WeightUnitUtil.parseToGrams(weightMax, weightUnit)) {
                        if (chargingOrRecovery.equals("recovery")) {
                            ToastUtil.showShortToast(mInstance, getString(R.string.toast_recovery_weight_exceeds_max));
                        } else {
                            ToastUtil.showShortToast(mInstance, getString(R.string.toast_charging_weight_exceeds_max));
                        }
                        return;
                    }
                }

                // Tank strings are saved only when the whole save succeeds, and in the same format
                // that initDataAndViews reads back next time.
                String emptyPreset = buildWeightString(binding.etTankEmptyValue1, binding.etTankEmptyValue2);
                String fullPreset = buildWeightString(binding.etTankFullValue1, binding.etTankFullValue2);
                String safePreset = buildWeightString(binding.etTankSafeValue1, binding.etTankSafeValue2);

                PreferenceUtils.setPrefString(mInstance, "preference_tank_empty_weight", emptyPreset);
                PreferenceUtils.setPrefString(mInstance, "preference_tank_full_weight", fullPreset);
                PreferenceUtils.setPrefString(mInstance, "preference_tank_safe_weight", safePreset);
            }

            // The caller receives the rebuilt string rather than the raw field text, so values are
            // already truncated or rounded as in buildWeightString.
            intent.putExtra("setWeightStr", setWeightStr);
            intent.putExtra("weightMax", weightMax);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 根据数值和单位构建完整的重量显示字符串
     *
     * @param value 高位数字，仅双单位时有效
     * @param value2 双单位时为低位数字，单单位时为数值
     * @param unit 单位
     * @return 格式化后的重量字符串
     */
    public static String buildWeightString(String value, String value2 , String unit) {
        // Static form of the instance builder. It takes raw strings and a unit key instead of
        // fields, and detects a dual unit from the hyphen in the given unit.
        boolean isDualUnit = unit.contains("-");

        if (isDualUnit) {
            double value1 = TextUtils.isEmpty(value) ? 0 : Double.parseDouble(value);
            double value22 = TextUtils.isEmpty(value2) ? 0 : Double.parseDouble(value2);
            switch (unit) {
                case "kg-g": {
                    return (int) value1 + "kg " + (int) value22 + "g";
                }
                case "lbs-oz": {
                    // Unlike the instance method, the formatting here uses the default locale, so
                    // the decimal separator follows the device settings.
                    return (int) value1 + "lbs " + String.format("%.1f", value22) + "oz";
                }
                default: {
                    // Reached for any other hyphenated unit key, returning a fixed kilogram form
                    // whatever the unit.
                    return "0kg 0g";
                }
            }
        } else {
            // Single unit reads only value2; value is ignored, as the javadoc notes.
            double value1 = TextUtils.isEmpty(value2) ? 0 : Double.parseDouble(value2);
            switch (unit) {
                case "lbs": {
                    return String.format("%.2f", value1) + "lbs";
                }
                case "kg": {
                    return String.format("%.3f", value1) + "kg";
                }
                case "oz": {
                    return String.format("%.1f", value1) + "oz";
                }
            }
        }
        // Reached only by a single-unit key other than lbs, kg or oz, since every dual-unit case
        // returns inside its switch.
        return "0" + unit;
    }
}
