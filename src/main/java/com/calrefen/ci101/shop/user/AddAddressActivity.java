/*
 * A form for entering a shipping address: consignee, phone, region, detail and a default flag. It
 * creates a new address when the intent's "type" is 0 and edits the Addr passed as "data"
 * otherwise. The region comes from a three-level picker. That picker is filled by getAddress,
 * which first makes sure a bundled SQLite file exists by copying it from assets (loadDB) and then
 * builds the nested lists on an io thread. The addrLoading and addrReady flags tell showAddr
 * whether to open the picker, start a load or wait. On submit the fields go to Address.addAddr or
 * updateAddr. On success the screen returns RESULT_OK, and an add also returns the new Addr with
 * its server id.
 */
package com.calrefen.ci101.shop.user;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.calrefen.ci101.BaseActivity;
import com.calrefen.ci101.R;
import com.calrefen.ci101.bean.JsonResult;
import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.shop.bean.Addr;
import com.calrefen.ci101.shop.bean.address;
import com.calrefen.ci101.shop.data.Address;
import com.calrefen.ci101.util.Constant;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.OnMultiClickListener;
import com.calrefen.ci101.widget.LoadingDialog;
import com.suke.widget.SwitchButton;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AddAddressActivity extends BaseActivity {
    private EditText name;
    private EditText phone;
    private TextView addr;
    private EditText detailAddress;
    private SwitchButton def;
    private Button button;
    private LinearLayout chooseAddress;
    /**
     * 0 means add mode and any other value means edit mode; the value is read from the intent in
     * onCreate before initData branches on it.
     */
    private int type = 0;
    private OptionsPickerView<address> pvOptions;
    /**
     * list1 holds the top level, list2.get(i) holds the second-level entries under list1 item i,
     * and list3.get(i).get(j) holds the third level under list2 item (i, j); the picker relies on
     * these index positions lining up.
     */
    private List<address> list1;
    private List<List<address>> list2;
    private List<List<List<address>>> list3;
    /**
     * In edit mode this is the Addr from the intent, whose id is sent with the update; in add mode
     * it is built on submit and returned to the caller with the id from the server.
     */
    private Addr addrBean;
    /**
     * Kept from onSubscribe so onDestroy can stop a region load that is still running.
     */
    private Disposable addrDisposable;
    /**
     * True from the start of getAddress until onNext or onError, so showAddr does not start a
     * second load while one is in flight.
     */
    private boolean addrLoading;
    /**
     * Set only after a load succeeded with all three lists non-empty; a failed load leaves it
     * false so the next tap retries.
     */
    private boolean addrReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        type = getIntent().getIntExtra("type", 0);
        initView();
        // Without a login token the screen closes; finish() only schedules that, so the title
        // calls below still run, but initData is skipped and no listeners are attached.
        if (TextUtils.isEmpty(ContextUtil.getToken())) {
            shortErrMsg("请先登录");
            finish();
        }else {
            initData();
        }
        setTitle("收货地址");
        super.defalut();
    }

    @Override
    protected void onDestroy() {
        if (addrDisposable != null) {
            addrDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Closes the stream and swallows any IOException, so a failed close in loadDB's finally block
     * cannot replace the result already chosen.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void initData() {
        if (type == 0) {//添加地址
            // Add mode preloads the region data with isshow false, so the picker does not pop up
            // on its own; edit mode loads it only on the first tap.
            getAddress(false);
        } else {//修改地址
            addrBean = (Addr) getIntent().getSerializableExtra("data");
            if (addrBean != null) {
                name.setText(addrBean.consignee);
                phone.setText(addrBean.phone);
                detailAddress.setText(addrBean.address);
                addr.setText(addrBean.seleaddName);
                // A defaultFlag of "1" means this is the default address; any other value leaves
                // the switch off.
                if (addrBean.defaultFlag.equals("1")) {
                    def.setChecked(true);
                } else {
                    def.setChecked(false);
                }
            } else {
                // With no Addr in the intent, edit mode cannot work, so the screen reports failure
                // and closes.
                shortErrMsg("修改失败");
                finish();
            }
        }

        chooseAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard first so it does not cover the picker.
                colseKeybord();
                showAddr();
            }
        });

        button.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMutiClick(View view) {
                String detail = detailAddress.getText().toString();
                String phoneStr = phone.getText().toString();
                String nameStr = name.getText().toString();
                String addrStr = addr.getText().toString();
                boolean isDef = def.isChecked();
                // All four text values must be non-empty; the region text only becomes non-empty
                // once a picker selection or the edited Addr has filled it.
                if (!TextUtils.isEmpty(detail) && !TextUtils.isEmpty(phoneStr) && !TextUtils.isEmpty(nameStr) && !TextUtils.isEmpty(addrStr)) {
                    showLoadingDialog();
                    Map<String, String> map = new HashMap<>(10);
                    map.put("token", ContextUtil.getToken());
                    map.put("consignee", nameStr);
                    map.put("phone", phoneStr);
                    // The region text sent is the picker's concatenated names as shown on screen,
                    // not ids.
                    map.put("seleteAddress", addrStr);
                    map.put("address", detail);
                    if (isDef) {
                        map.put("defaultFlag", "1");
                    } else {
                        map.put("defaultFlag", "0");
                    }
                    if (type == 0) {
                        // A new Addr mirrors the submitted values so addAddr can return it to the
                        // caller once the server assigns an id.
                        addrBean = new Addr();
                        addrBean.defaultFlag = map.get("defaultFlag");
                        addrBean.seleaddName = addrStr;
                        addrBean.address = detail;
                        addrBean.consignee = nameStr;
                        addrBean.phone = phoneStr;
                        addAddr(map);
                    } else {
                        // The edited address's id is sent as a decimal string so the server knows
                        // which record to change.
                        map.put("id", addrBean.id + "");
                        updateAddr(map);
                    }
                } else {
                    shortErrMsg("请先完善资料");
                }
            }
        });
    }

    private void updateAddr(Map<String, String> map) {
        new Address().updateAddr(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                closeLoadingDialog();
                if (result.suc) {
                    // An edit returns RESULT_OK without data; the caller reloads its list instead.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // A failure caused by an expired login sends the user to log in; any other
                    // failure only shows a dialog and keeps the form open for a retry.
                    if (result.isLogin()) {
                        shortErrMsg("修改失败,请先登录");
                        openLogin();
                    } else {
                        showToastDialog("修改失败,请检查数据后重试!");
                    }
                }
                return false;
            }
        });
    }


    private void addAddr(Map<String, String> map) {
        new Address().addAddr(map, new MyObserver() {
            @Override
            public boolean onPost(JsonResult result) {
                closeLoadingDialog();
                if (result.suc) {
                    // The server's result carries the new record's id as text; it is parsed into
                    // addrBean so the returned Addr is complete.
                    addrBean.id = Long.parseLong(result.result.toString());
                    Intent intent = new Intent();
                    intent.putExtra("data", addrBean);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    if (result.isLogin()) {
                        shortErrMsg("添加失败,请先登录");
                        openLogin();
                    } else {
                        showToastDialog("添加失败,请检查数据后重试!");
                    }
                }
                return false;
            }
        });
    }

    private void getAddress(final boolean isshow) {
        LoadingDialog.show(getContext());
        addrLoading = true;
        // The database work runs on an io thread (subscribeOn), and the result is handled on the
        // main thread (observeOn), where views and flags are touched.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // loadDB returns null only when copying the bundled database failed; that case
                // emits "error" without reading any lists.
                if (loadDB() != null) {
                    Map<Integer, List<address>> map = new LinkedHashMap<>();
                    // list holds every third-level entry, list1 the top level and list11 the
                    // second level, which is grouped below.
                    List<address> list = new Address().getAddress();
                    list1 = new Address().getAddress1();
                    List<address> list11 = new Address().getAddress2();
                    list2 = new ArrayList<>();
                    List<address> tmp = new ArrayList<>();
                    // Consecutive second-level entries with the same parent_id form one group. For
                    // example, parent ids [1,1,2,3,3] give list2 = [[a,b],[c],[d,e]], so list11
                    // must already be sorted by parent in list1's order.
                    for (int i = 0; i < list11.size(); i++) {
                        address child = list11.get(i);
                        if (i == 0) {
                            tmp.add(child);
                        } else {
                            address parent = list11.get(i - 1);
                            if (parent.getParent_id() != child.getParent_id()) {
                                list2.add(tmp);
                                tmp = new ArrayList<>();
                            }
                            tmp.add(child);
                        }
                        // Each second-level id gets one empty list, and the LinkedHashMap keeps
                        // these in list11 order so they line up with list2 later.
                        if (map.get(child.id) == null) {
                            map.put(child.id, new ArrayList<address>());
                        }
                    }
                    // The last group is never closed inside the loop, so it is added here.
                    list2.add(tmp);
                    list3 = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        address ad = list.get(i);
                        // Each third-level entry goes into its parent's list; a parent_id that is
                        // not a second-level id makes get return null, and the resulting exception
                        // reaches onError.
                        map.get(ad.parent_id).add(ad);
                    }
                    list.clear();
                    // mm is the flat sequence of third-level lists, one per second-level entry, in
                    // list11 order.
                    List<List<address>> mm = new ArrayList<>();
                    Collection<List<address>> collection = map.values();
                    mm.addAll(collection);
                    int index = 0;
                    // mm is cut into pieces matching the group sizes of list2. For example, sizes
                    // [2,1] give list3 = [[mm0,mm1],[mm2]], with index marking where the next
                    // piece starts.
                    for (int i = 0; i < list2.size(); i++) {
                        int size = list2.get(i).size();
                        List<List<address>> l = new ArrayList<>();
                        for (int j = index; j < index + size; j++) {
                            l.add(mm.get(j));
                        }
                        index = index + size;
                        list3.add(l);
                    }
                    e.onNext("suc");
                } else {
                    e.onNext("error");
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addrDisposable = d;
                    }

                    @Override
                    public void onNext(String s) {
                        LoadingDialog.cancle();
                        addrLoading = false;
                        // Success needs both the "suc" signal and three non-empty lists, because
                        // the picker indexes into all of them.
                        if (s.equals("suc") && list1 != null && list2 != null && list3 != null && list1.size() > 0 && list2.size() > 0 && list3.size() > 0) {
                            addrReady = true;
                            // isshow is true only when showAddr started this load, so the picker
                            // opens as soon as the data arrives.
                            if (isshow) {
                                showAddr();
                            }
                        } else {
                            shortErrMsg("获取地址错误,请重试");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        LoadingDialog.cancle();
                        addrLoading = false;
                        shortErrMsg("获取地址错误,请重试");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void colseKeybord() {
        // peekDecorView returns null before the window has a decor view, in which case there is no
        // keyboard to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showAddr() {
        // If the lists have not been loaded yet and no load is running, they are fetched first
        // and the picker opens when they arrive.
        if (addrReady) {
            pvOptions = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // The three wheel indices select through the nested lists; the shown region is
                    // the three names joined without separators, and that text is later submitted.
                    address ad3 = list3.get(options1).get(options2).get(options3);
                    address ad2 = list2.get(options1).get(options2);
                    address ad1 = list1.get(options1);
                    addr.setText(ad1.getName() + ad2.getName() + ad3.getName());
                }
            })
                    .setContentTextSize(16)
                    .setDividerColor(0xFFCCCCCC)
                    .setSelectOptions(0, 0, 0)
                    .setTitleColor(getResources().getColor(R.color.dd0213))
                    .setCancelColor(Color.BLUE)
                    .setSubmitColor(Color.BLUE)
                    .isRestoreItem(true)
                    .isCenterLabel(true)
                    .setBackgroundId(0)
                    .setTitleText("选择")
                    .setTitleSize(14)
                    .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                        @Override
                        public void onOptionsSelectChanged(int options1, int options2, int options3) {
                            // As the wheels turn, the picker title previews the full region before
                            // it is confirmed.
                            address ad3 = list3.get(options1).get(options2).get(options3);
                            address ad2 = list2.get(options1).get(options2);
                            address ad1 = list1.get(options1);
                            pvOptions.setTitleText(ad1.getName() + ad2.getName() + ad3.getName());
                        }
                    })
                    .build();
            // Passing the linked lists lets the lower wheels follow the selection of the wheel
            // above them.
            pvOptions.setPicker(list1, list2, list3);
            pvOptions.show();
        } else if (!addrLoading) {
            getAddress(true);
        }
    }

    private void initView() {
        name = (EditText) findViewById(R.id.name);
        phone = (EditText) findViewById(R.id.phone);
        addr = (TextView) findViewById(R.id.address);
        chooseAddress = (LinearLayout) findViewById(R.id.chooseAddress);
        detailAddress = (EditText) findViewById(R.id.detailAddress);
        def = (SwitchButton) findViewById(R.id.def);
        button = (Button) findViewById(R.id.button);
    }

    /**
     * Returns "1" when the region database already exists or was copied, and null when copying
     * failed; callers only test for null.
     */
    private String loadDB() {
        SQLiteDatabase database = null;
        try {
            // A read-only open is used just to test whether a usable file is present; a
            // SQLiteException leaves database null and triggers the copy.
            database = SQLiteDatabase.openDatabase(
                    Constant.addr_db_path, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }
        if (database == null) {
            InputStream myInput = null;
            FileOutputStream out = null;
            try {
                //加载数据库文件
                myInput = getAssets().open("addr");
                // The app's databases directory is created if it is missing, so the copy has a
                // place to go.
                File file_path = new File("/data/data/"
                        + "com.calrefen.ci101" + "/databases");
                if (!file_path.exists()) {
                    file_path.mkdirs();
                }
                File file_db = new File(Constant.addr_db_path);

                if (!file_db.exists()) {
                    file_db.createNewFile();
                }

                // FileOutputStream truncates any existing file, so a file that failed to open is
                // overwritten entirely by the asset.
                out = new FileOutputStream(
                        Constant.addr_db_path);
                int length = -1;
                byte[] buffer = new byte[1024];
                // The file is copied in 1024-byte chunks; read returns -1 at the end, which stops
                // the loop.
                while ((length = myInput.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
                out.flush();
                myInput.close();
                out.close();
            } catch (IOException e1) {
                // A failed copy returns null so getAddress reports "error"; the finally block
                // still closes both streams.
                return null;
            } finally {
                closeQuietly(myInput);
                closeQuietly(out);
            }
        } else {
            // The file only needed to be checked, so the test handle is closed at once.
            database.close();
        }
        return "1";
    }
}
