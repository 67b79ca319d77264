/*
 * Reads the device's phone contacts asynchronously, shows them in a side-indexed, filterable list,
 * and imports the selected ones as customers or as employees. The "type" extra picks the import
 * mode, and "shopId" is attached to each employee. Tapping the right button keeps only entries
 * whose phone passes the mobile check, then doAction sends them to the server one at a time, each
 * request started from the previous callback. Mobiles that the server reports as already existing
 * are collected. If there are none, the screen closes with RESULT_OK; otherwise the count is
 * toasted and those numbers are marked in the list.
 */
package com.raltavan.raltavan.activity.customer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.adapter.ContactAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.component.sidegroup.SideGroupListView;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.raltavan.dao.UserDao;
import com.raltavan.raltavan.model.ContactsItem;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.User;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.MyProgressDialog;
import com.raltavan.raltavan.util.CharacterParser;
import com.raltavan.raltavan.util.ColaProgress;
import com.raltavan.raltavan.util.Strings;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

//添加客户；档案导入
public class AcContacts extends BaseAc {

    /**
     * Values of the "type" extra. Any value other than ADD_EMPLOYEE, including a missing extra,
     * imports customers.
     */
    public static final int ADD_CUSTOMER = 0;
    public static final int ADD_EMPLOYEE = 1; //家人

    private int type;
    private int shopId;
    private MyProgressDialog progressDialog;
    private List<User> users = new ArrayList<>();
    private List<Customer> customers = new ArrayList<>();
    private List<String> existMobiles = new ArrayList<>();
    private ContactAdapter adapter;
    /**
     * Index of the next record doAction sends, which also equals the number of records accepted so
     * far.
     */
    private int successCount;
    private ColaProgress colaProgress;
    /**
     * The same list is handed to ContactAdapter, and onRightClick reads the chosen contacts from
     * it.
     */
    private ArrayList<ContactsItem> selectedArray = new ArrayList<>();

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.ac_side_group_list);
        Bundle b = getIntent().getExtras();
        if(b != null){
            type = b.getInt("type", 0);
            shopId = b.getInt("shopId", 0);
        }
        setTitle("通讯录");
        if(type == ADD_EMPLOYEE) {
            setRightText("导入家人");
        }else{
            setRightText("导入档案");
        }

        progressDialog = new MyProgressDialog(this);

        adapter = new ContactAdapter(this, selectedArray);
    }

    @Override
    protected void doSomething(Bundle savedInstanceState) {
        super.doSomething(savedInstanceState);

        // The field declared below is assigned here, after initViews has built the adapter it
        // receives.
        groupListView = (SideGroupListView) findViewById(R.id.side_group_list);
        groupListView.setAdapter(adapter);

        groupListView.getListView().setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });

        groupListView.setOnFilterListener(new SideGroupListView.onFilterListener<ContactsItem>() {

            // An item matches when the filter text appears anywhere in its name or phone. For
            // example, "138" matches every contact whose number contains 138.
            public boolean filterStr(String filterStr, ContactsItem entity) {
                if ((entity.getName() != null && entity.getName().indexOf(
                        filterStr) >= 0)
                        || (entity.getPhone() != null && entity.getPhone()
                        .indexOf(filterStr) >= 0))
                    return true;
                return false;
            }

            // The single letter from getAlpha, stored as the sort key, is what the side index
            // groups by.
            public String getEntityName(ContactsItem entity) {
                return entity.getSortkey();
            }

        });

        MyAsyncQueryHandler asyncQuery = new MyAsyncQueryHandler(getContentResolver());
        Uri uriNum = Uri.parse("content://com.android.contacts/data/phones");
        // The order of this projection fixes the cursor columns that onQueryComplete reads: 1 is
        // the name, 2 is the number and 3 is the sort key.
        String[] projection = {"_id", "display_name", "data1", "sort_key"};
        String Order = "sort_key COLLATE LOCALIZED asc";

        // The query runs in the background. Its result arrives in
        // MyAsyncQueryHandler.onQueryComplete, which also closes the dialog opened just below.
        asyncQuery.startQuery(0,null, uriNum,projection,null,null,Order);

        showProDialog();
    }

    protected SideGroupListView groupListView;

    @Override
    public void onRightClick() {
        //添加
        successCount = 0;
        customers.clear();
        users.clear();
        existMobiles.clear();
        if(selectedArray != null && selectedArray.size() > 0){
            colaProgress =ColaProgress.show(this,"导入档案", false, false,null);
            for (int i = 0; i < selectedArray.size(); i++) {
                // Entries failing the mobile check are dropped without notice. With 5 selected and
                // 3 valid, only 3 requests are sent.
                if(Strings.isMobileNO(selectedArray.get(i).getPhone())) {
                    if (type == ADD_EMPLOYEE) {
                        User user = new User();
                        user.setMobile(selectedArray.get(i).getPhone());
                        user.setName(selectedArray.get(i).getName());
                        user.setRoleBeautician(true);
                        user.setShopId(shopId);
                        users.add(user);
                    } else {
                        Customer customer = new Customer();
                        customer.setMobile(selectedArray.get(i).getPhone());
                        customer.setCustomerName(selectedArray.get(i).getName());
                        customers.add(customer);
                    }
                }
            }

            // When every selected number is invalid, no request is made, so the progress dialog
            // opened above must be closed here.
            if(users.size() <= 0 && customers.size() <= 0){
                colaProgress.dismiss();
                UIUtils.showToast(AcContacts.this, "请选择有效的电话号码");
            }else{
                doAction(users, customers);
            }
        }else{
            UIUtils.showToast(AcContacts.this, "请选择要导入的电话");
        }
    }

    /**
     * Each call sends only the record at successCount. The callback advances the index and calls
     * doAction again, so requests run strictly one after another.
     */
    private void doAction(final List<User> users, final List<Customer> customers){
        aq.action(new Action<String>() {
            @Override
            public String action() {
                UIUtils.hideLoading();
                if(type == ADD_EMPLOYEE){
                    return UserDao.getInstance().batchInsertEmployees(users.get(successCount));
                }else{
                    return CustomerDao.getInstance().batchInsertCustomers(customers.get(successCount));
                }
            }

            @Override
            public void callback(int code, String url, String object, AjaxStatus status) {
                if(code == 0) { //成功
                    successCount ++;
                    // The response is read as a list of strings, and its first entry is taken as a
                    // mobile number that already existed on the server.
                    List<String> existMobilesFromJson = Tools.getListFromJson(object);
                    if(existMobilesFromJson.size() > 0){
                        existMobiles.add(existMobilesFromJson.get(0));
                    }

                    if(successCount < (type == ADD_EMPLOYEE ? users.size() : customers.size())) {
                        // The total is the number of valid records being sent. With 5
                        // selected and 3 valid, the message can read 2/3 and then the dialog
                        // closes after the third record.
                        colaProgress.setMessage(successCount +"/"+ (type == ADD_EMPLOYEE ? users.size() : customers.size()));
                        doAction(users, customers);
                    }else{
                        // Every valid record has been accepted.
                        colaProgress.dismiss();
                        // The screen finishes with RESULT_OK only when no duplicates were
                        // reported. Otherwise it stays open.
                        if(existMobiles.size() == 0) {
                            setResult(Activity.RESULT_OK);
                            onBackPressed();
                        }else{
                            if(type == ADD_EMPLOYEE) {
                                UIUtils.showToast(AcContacts.this, String.format("有%d个家人已经被添加过了", existMobiles.size()));
                            }else{
                                UIUtils.showToast(AcContacts.this, String.format("有%d个档案已经被添加过了", existMobiles.size()));
                            }
                            // The selection is cleared and the duplicate numbers are passed to the
                            // adapter so it can mark them in the list.
                            adapter.selectedArray.clear();
                            adapter.setExistedMobiles(existMobiles);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }else{
                    // A non-zero code ends the chain. Records after the failed one are not sent.
                    colaProgress.dismiss();
                }
            }
        });
    }

    /**
     * 显示进度框
     */
    public void showProDialog() {
        progressDialog.show(null);
    }

    /**
     * 关闭进度框
     */
    public void disProDialog() {
        progressDialog.dismiss();
    }

    @SuppressLint("HandlerLeak")
    private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // An empty or null cursor is treated as missing contact permission and leads to the
            // alert in the else branch.
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                List<ContactsItem> tempList = new ArrayList<ContactsItem>();
                for(int i = 0; i < cursor.getCount(); i++){
                    ContactsItem item = new ContactsItem();
                    cursor.moveToPosition(i);
                    String name = cursor.getString(1);
                    // Spaces are removed from names. Spaces and hyphens are removed from numbers,
                    // and a leading +86 is then cut off, so "+86 123-4567-8901" becomes
                    // "12345678901".
                    if(name != null) name = name.replace(" ", "");
                    String number = cursor.getString(2);
                    if(number != null) number = number.replace(" ", "").replace("-", "");
                    String sortKey = cursor.getString(3);
                    String sortKeyString = getAlpha(sortKey);
                    item.setName(name);
                    if(number != null && number.startsWith("+86")){
                        item.setPhone(number.substring(3));
                    }else{
                        item.setPhone(number);
                    }
                    item.setSortkey(sortKeyString);
                    item.setSelected(false);
                    tempList.add(item);
                }
                cursor.close();
                // The dialog is closed before the data is handed to the list, in both branches.
                disProDialog();
                groupListView.initData(tempList);
            }else{
                // The cursor is closed even when it is empty, and a null cursor is skipped.
                if(cursor != null) cursor.close();
                disProDialog();
                new AlertDialog.Builder(AcContacts.this).setTitle("提示").setMessage("请在美业邦的详细应用信息中授予允许读取联系人权限，然后重新进入应用").setNegativeButton("确定", null).show();
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private String getAlpha(String str) {
        String sortStr;
        if (str == null) {
            return "#";
        }

        if (str.trim().length() == 0) {
            return "#";
        }

        char c = str.trim().substring(0, 1).charAt(0);
        // 正则表达式，判断首字母是否是英文字母
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher((c + "")).matches()) {
            sortStr = (c + "").toUpperCase();
        } else {
            String firstWord = str.trim().substring(0, 1);
            if(firstWord.matches("[\\u4e00-\\u9fa5]")){
                String pinyin = CharacterParser.getInstance().convert(str);
                if(pinyin == null || pinyin.equals(""))  return "#";
                c = pinyin.trim().substring(0, 1).charAt(0);
                return (c + "").toUpperCase();
            } else {
                sortStr = "#";
            }
        }
        return sortStr;
    }
}
