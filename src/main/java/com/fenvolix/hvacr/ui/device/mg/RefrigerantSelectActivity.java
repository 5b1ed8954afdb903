/*
 * Lets the user pick one refrigerant from the names a device supplies in the launching intent.
 * Each name is matched to a database row for its details, or else kept as a bare model holding
 * only its name. Favorites are loaded from and saved to a comma-separated preference string.
 * refAllList holds every device refrigerant and refFavoriteList the favorites, while refList is
 * the list shown by the adapter, which the tabs and the search box refill in place. Tapping a row
 * records the choice as the activity result under "selectedRef".
 */
package com.fenvolix.hvacr.ui.device.mg;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.androidkun.xtablayout.XTabLayout;
import com.priteren.core.adapter.common.CommonAdapter;
import com.priteren.core.adapter.common.ViewHolder;
import com.priteren.core.util.PreferenceUtils;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.base.BaseActivity;
import com.fenvolix.hvacr.databinding.ActivityRefrigerantSelectBinding;
import com.fenvolix.hvacr.databinding.LayoutTopBarBlackBinding;
import com.fenvolix.hvacr.db.dao.RefsBaseDao;
import com.fenvolix.hvacr.db.dao.RefsBaseDaoImpl;
import com.fenvolix.hvacr.manage.BluetoothManager;
import com.fenvolix.hvacr.model.RefrigerantModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RefrigerantSelectActivity extends BaseActivity implements BluetoothManager.ConnectionStateListener {

    private ActivityRefrigerantSelectBinding binding;
    private LayoutTopBarBlackBinding topBarBinding;

    /**
     * Backing list handed to the adapter. Every view change clears and refills this same list and
     * then calls notifyDataSetChanged.
     */
    private List<RefrigerantModel> refList = new ArrayList<>();
    private CommonAdapter<RefrigerantModel> commonAdapter;
    private String selectedRef;
    /**
     * True while the favorites tab is selected. It switches the row icon to delete and makes the
     * search query favorites from the database instead of filtering refAllList.
     */
    private boolean favorite = false;
    /**
     * Required intent extra: onCreate iterates it directly, so launching without "deviceRefList"
     * fails there.
     */
    private ArrayList<String> deviceRefList = new ArrayList<>();

    private RefrigerantModel selectRefrigerantModel;
    private List<RefrigerantModel> refAllList = new ArrayList<>();
    private List<RefrigerantModel> refFavoriteList = new ArrayList<>();
    /**
     * Favorite names as persisted in preferences, kept in step with refFavoriteList on every
     * favorite click.
     */
    private List<String> favoriteRefList = new ArrayList<>();
    private RefsBaseDao<RefrigerantModel, Integer> refsDao;

    public static RefrigerantSelectActivity newInstance() {
        return new RefrigerantSelectActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityRefrigerantSelectBinding.inflate(getLayoutInflater());
        topBarBinding = LayoutTopBarBlackBinding.bind(binding.getRoot());
        setContentView(binding.getRoot());

        Intent intent = getIntent();
        selectedRef = intent.getStringExtra("selectedRef");
        deviceRefList = intent.getStringArrayListExtra("deviceRefList");

        // Favorites are saved with a trailing comma, e.g. "R22,R410A,". String.split drops
        // trailing empty strings, which gives the two names. A stored value without any comma is
        // taken as a single name.
        String favoriteRefStr = PreferenceUtils.getPrefString(mInstance, "preference_refrigerant_favorite", "");
        if (!TextUtils.isEmpty(favoriteRefStr)) {
            if (favoriteRefStr.contains(",")) {
                favoriteRefList = new ArrayList<>(Arrays.asList(favoriteRefStr.split(",")));
            } else {
                favoriteRefList.add(favoriteRefStr);
            }
        }

        refsDao = new RefsBaseDaoImpl<>(this, RefrigerantModel.class);
        try {
            List<RefrigerantModel> allRefList = refsDao.queryAll();
            // For each device name, the matching database row is used when one exists, and
            // otherwise a model carrying only the name, so every device refrigerant appears even
            // without details.
            for (String refName : deviceRefList) {
                RefrigerantModel refrigerantModel = new RefrigerantModel();
                refrigerantModel.setName(refName);

                for (RefrigerantModel model : allRefList) {
                    if (refName.equals(model.getName())) {
                        refrigerantModel = model;
                        break;
                    }
                }
                refAllList.add(refrigerantModel);

                // A saved favorite counts only if the device reports it; a name missing from
                // deviceRefList never enters refFavoriteList here.
                if (favoriteRefList.contains(refName)) {
                    refrigerantModel.setFavorite(1);
                    refFavoriteList.add(refrigerantModel);
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones.
        Collections.sort(refAllList, new Comparator<RefrigerantModel>() {
            @Override
            public int compare(RefrigerantModel t0, RefrigerantModel t1) {
                return t0.getName().compareTo(t1.getName());
            }
        });

        // refList starts as the full sorted list.
        refList.addAll(refAllList);

        initDataAndViews();
    }

    @Override
    protected void initDataAndViews() {
        topBarBinding.tvTitle.setText(R.string.refrigerant_selection);
        topBarBinding.ivBack.setOnClickListener((view) -> finish());

        binding.tabs.addTab(binding.tabs.newTab().setText(R.string.all));
        binding.tabs.addTab(binding.tabs.newTab().setText(R.string.favorite));
        binding.tabs.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // Position 1 is the favorites tab, the second tab added above.
                if (tab.getPosition() == 1) {
                    refList.clear();
                    refList.addAll(refFavoriteList);

                    favorite = true;
                    commonAdapter.notifyDataSetChanged();
                } else {
                    refList.clear();
                    // Returning to the all tab re-derives each flag from membership in
                    // refFavoriteList, because the favorites tab's delete action clears flags.
                    for (RefrigerantModel refrigerantModel : refAllList) {
                        if (refFavoriteList.contains(refrigerantModel)) {
                            refrigerantModel.setFavorite(1);
                        } else {
                            refrigerantModel.setFavorite(0);
                        }
                    }
                    refList.addAll(refAllList);

                    favorite = false;
                    commonAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });

        binding.cetSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every text change reruns the query for the current tab.
                queryData(editable.toString());
            }
        });

        // 初始化Adapter
        commonAdapter = new CommonAdapter<RefrigerantModel>(this, R.layout.item_pt_ref_libs, refList) {
            @Override
            public void convert(ViewHolder holder, RefrigerantModel refModel) {
                holder.setText(R.id.tv_ref_name, refModel.getName());

                // Icons come from the toxicity text: a leading "L" picks ic_tox_l and anything
                // else ic_tox_h. "1" is checked before "2", so "A2L" gets ic_tox_h and ic_flam2,
                // and text with neither digit gets ic_flam3. An empty value hides both icons.
                String toxicity = refModel.getToxicity();
                holder.setText(R.id.tv_toxicity, TextUtils.isEmpty(toxicity) ? "" : refModel.getToxicity());
                if (TextUtils.isEmpty(toxicity)) {
                    holder.setVisibility(R.id.iv_toxin, View.INVISIBLE);
                    holder.setVisibility(R.id.iv_inflammability, View.INVISIBLE);
                } else {
                    holder.setVisibility(R.id.iv_toxin, View.VISIBLE);
                    holder.setVisibility(R.id.iv_inflammability, View.VISIBLE);
                    if (toxicity.startsWith("L")) {
                        holder.setImageResource(R.id.iv_toxin, R.mipmap.ic_tox_l);
                    } else {
                        holder.setImageResource(R.id.iv_toxin, R.mipmap.ic_tox_h);
                    }
                    if (toxicity.contains("1")) {
                        holder.setImageResource(R.id.iv_inflammability, R.mipmap.ic_flam1);
                    } else if (toxicity.contains("2")) {
                        holder.setImageResource(R.id.iv_inflammability, R.mipmap.ic_flam2);
                    } else {
                        holder.setImageResource(R.id.iv_inflammability, R.mipmap.ic_flam3);
                    }
                }

                // On the favorites tab the star becomes a delete icon on every row.
                if (favorite) {
                    holder.setImageResource(R.id.iv_favorite, R.mipmap.ic_delete);
                } else {
                    holder.setImageResource(
                            R.id.iv_favorite,
                            refModel.getFavorite() == 1 ? R.mipmap.ic_favorite : R.mipmap.ic_unfavorite
                    );
                }
                holder.getView(R.id.iv_favorite).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On the favorites tab a click removes the row from the shown list and
                        // from both favorite lists. On the all tab it toggles the flag and adds or
                        // removes the model and its name.
                        if (favorite) {
                            refModel.setFavorite(0);
                            refList.remove(refModel);
                            commonAdapter.notifyDataSetChanged();
                            refFavoriteList.remove(refModel);
                            favoriteRefList.remove(refModel.getName());
                        } else {
                            refModel.setFavorite(refModel.getFavorite() == 0 ? 1 : 0);
                            if (refModel.getFavorite() == 1) {
                                refFavoriteList.add(refModel);
                                favoriteRefList.add(refModel.getName());
                            } else {
                                refFavoriteList.remove(refModel);
                                favoriteRefList.remove(refModel.getName());
                            }
                            commonAdapter.notifyDataSetChanged();
                        }
                        // The whole favorite list is rewritten on every click, each name followed
                        // by a comma, e.g. "R22,R410A,", or as an empty string once none remain;
                        // onCreate parses this format.
                        if (favoriteRefList.size() > 0) {
                            StringBuilder stringBuilder = new StringBuilder();
                            for (String ref : favoriteRefList) {
                                stringBuilder.append(ref).append(",");
                            }
                            PreferenceUtils.setPrefString(mInstance, "preference_refrigerant_favorite", stringBuilder.toString());
                        } else {
                            PreferenceUtils.setPrefString(mInstance, "preference_refrigerant_favorite", "");
                        }
                    }
                });

                // The check mark follows selectedRef by name, so it survives filtering and tab
                // changes.
                holder.getView(R.id.iv_checked).setVisibility(refModel.getName().equals(selectedRef) ? View.VISIBLE : View.INVISIBLE);
            }
        };
        binding.lvRefrigerant.setAdapter(commonAdapter);
        binding.lvRefrigerant.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Guards the index before reading refList.
                if (i < refList.size()) {
                    selectRefrigerantModel = refList.get(i);
                    selectedRef = selectRefrigerantModel.getName();
                    commonAdapter.notifyDataSetChanged();
                    // The result is replaced on every tap and the activity stays open, so the
                    // caller receives the last tapped refrigerant when the activity finishes.
                    Intent intent = new Intent();
                    intent.putExtra("selectedRef", selectedRef);
                    setResult(RESULT_OK, intent);
                }
            }
        });
    }

    /**
     * Rebuilds refList for the current tab from the search text and scrolls to the selected
     * refrigerant.
     */
    private void queryData(String searchStr) {
        List<RefrigerantModel> result = new ArrayList<>();

        Map<String, Object> args = new HashMap<>();
        try {
            args.put("isshow", "0");
            // On the favorites tab the search text is ignored. Each saved favorite name is looked
            // up with "isshow" set to "0", and every returned row is flagged as a favorite. The
            // same args map is reused, so "name" is overwritten for each lookup.
            if (favorite) {
                for (String favoriteRef : favoriteRefList) {
                    args.put("name", favoriteRef);
                    List<RefrigerantModel> returnData = refsDao.query(args);
                    if (returnData != null) {
                        for (RefrigerantModel refrigerantModel : returnData) {
                            refrigerantModel.setFavorite(1);
                            result.add(refrigerantModel);
                        }
                    }
                }
            } else {
                // On the all tab, names are matched case-insensitively against the trimmed search
                // text; for example, "410" and " r410" both match "R410A", and an empty search
                // keeps every entry. Flags are reset from favoriteRefList in either case.
                for (RefrigerantModel refrigerantModel : refAllList) {
                    if (TextUtils.isEmpty(searchStr)) {
                        refrigerantModel.setFavorite(0);
                        if (favoriteRefList.size() > 0) {
                            for (String s : favoriteRefList) {
                                if (s.equals(refrigerantModel.getName())) {
                                    refrigerantModel.setFavorite(1);
                                    break;
                                }
                            }
                        }
                        result.add(refrigerantModel);
                    } else {
                        String upperCaseSearchStr = searchStr.toUpperCase().trim();
                        if (refrigerantModel.getName().toUpperCase().contains(upperCaseSearchStr)) {
                            refrigerantModel.setFavorite(0);
                            if (favoriteRefList.size() > 0) {
                                for (String s : favoriteRefList) {
                                    if (s.equals(refrigerantModel.getName())) {
                                        refrigerantModel.setFavorite(1);
                                        break;
                                    }
                                }
                            }

                            result.add(refrigerantModel);
                        }
                    }
                }
            }

            // Cleared even when nothing matched, so an empty result shows an empty list. A
            // SQLException from the lookups is thrown before this point and leaves the previous
            // list on screen.
            refList.clear();
            if (result.size() > 0) {
                Collections.sort(result, new Comparator<RefrigerantModel>() {
                    @Override
                    public int compare(RefrigerantModel t0, RefrigerantModel t1) {
                        return t0.getName().compareTo(t1.getName());
                    }
                });

                refList.addAll(result);
                Log.i(TAG, "result size :" + result.size());
            } else {
                Log.i(TAG, "result is null");
            }
            commonAdapter.notifyDataSetChanged();

            // Stays -1 when the selected refrigerant is not among the results.
            int position = -1;
            for (int i = 0; i < refList.size(); i++) {
                RefrigerantModel model = refList.get(i);
                if (model.getName().equals(selectedRef)) {
                    position = i;
                    break;
                }
            }
            binding.lvRefrigerant.setSelection(position);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * ===== ConnectionStateListener 回调 =====
     */
    @Override
    public void onDeviceDisconnected(String deviceMac) {
        Log.d(TAG, "监听到设备断开连接");

        if (deviceMac.equals(deviceMac)) {
            Log.d(TAG, "监听到设备断开连接");
            // Closes the selection screen when a disconnect is reported.
            finish();
        }
    }

    @Override
    public void onDeviceConnected(String deviceMac) {

    }
}
