/*
 * Lists the device's phone and SIM contacts and lets the user send them to the server. onCreate
 * loads both contact sources into userList, then builds the list view and sorts it by header
 * initial. On every resume, judgeFriend posts the list to /address_register_check/ to fill in user
 * ids for registered numbers, and isUpload asks for the uploaded count through an EventBus round
 * trip. uploadTelContacts posts the same payload to /upload_address/. Both the count check and a
 * successful upload swap the visible panel from the upload prompt to the contact list.
 */
package com.zalrador.activity.friends;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.R;
import com.zalrador.adapter.AddContactAdapter;
import com.zalrador.base.BaseActivity;
import com.zalrador.comm.UrlConstant;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtil;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.message.domain.User;
import com.zalrador.message.utils.GetUserInfo;
import com.zalrador.utils.Logger;
import com.zalrador.widget.Sidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 手机通讯录
 */
public class AddTelContactsActivity extends BaseActivity {

    /**
     * The upload prompt panel; updateIsUpload and a successful upload each show either this panel
     * or tel_contacts_rl, never both.
     */
    private LinearLayout add_telcontacts_ll;
    private RelativeLayout tel_contacts_rl;
    private ListView listView;
    private AddContactAdapter addContactAdapter;
    /**
     * Filled once in onCreate, phone entries first and then SIM entries; handed to the adapter and
     * serialized by both judgeFriend and uploadContacts.
     */
    private List<User> userList;
    private Sidebar sideBar1;
    /**
     * Assigned only at the end of onCreate, after the view is set up.
     */
    public static AddTelContactsActivity activity;

    private String userid;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    /**
     * The index constants below depend on this column order; PHOTO_ID at position 2 has no
     * constant and is never read.
     */
    private static final String[] PHONES_PROJECTION = new String[]{
            Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID
    };

    /**
     * 联系人显示名称
     **/
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;

    /**
     * 电话号码
     **/
    private static final int PHONES_NUMBER_INDEX = 1;

    /**
     * 联系人的ID
     **/
    private static final int PHONES_CONTACT_ID_INDEX = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets updateIsUpload receive its tagged response; it is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

        setContentView(R.layout.add_tel_contacts_activity);
        // The list must exist before the two loaders append to it, and loading runs before
        // initView so the adapter and the sort already see every contact.
        this.userList = new ArrayList<User>();
        getPhoneContacts();
        getSIMContacts();
        // 初始化界面
        initView();
        activity = this;
    }

    /**
     * 初始化界面
     */
    private void initView() {
        add_telcontacts_ll = (LinearLayout) findViewById(R.id.add_telcontacts_ll);
        tel_contacts_rl = (RelativeLayout) findViewById(R.id.tel_contacts_rl);
        listView = (ListView) findViewById(R.id.list);
        sideBar1 = (Sidebar) findViewById(R.id.sidebar);
        sideBar1.setListView(listView, 2);

        addContactAdapter = new AddContactAdapter(this, R.layout.add_contact_item, userList, imageLoader,
                options);
        listView.setAdapter(addContactAdapter);
        // Sorts in place with PinyinComparator; Collections.sort is stable, so contacts with the
        // same initial keep their load order (phone before SIM).
        Collections.sort(userList, new PinyinComparator());
    }

    @Override
    protected void onResume() {
        // Both requests run on every resume, so coming back to this screen refreshes the
        // registered-user ids and the panel choice.
        super.onResume();
        judgeFriend();
        isUpload();
    }

    /**
     * Sends a GET with no parameters and shows the loading dialog; the result arrives
     * asynchronously in updateIsUpload.
     */
    private void isUpload() {
        DialogLoading.getInstance().showLoading(this);
        RequestParams params = new RequestParams();
        HttpUtilQdbEx.getInstance().newGetHttpReq(this, UrlConstant.GET_UPLOAD_ADDRESS_NUM, params, "/get_upload_address_num/AddTelContactsActivity");
    }

    /**
     * The tag string here and the one passed in isUpload are the same literal; changing one
     * without the other leaves the response unhandled.
     */
    @Subscriber(tag = "/get_upload_address_num/AddTelContactsActivity")
    private void updateIsUpload(HttpRspObject rspObj){


        DialogLoading.getInstance().dimissLoading();
        String status = rspObj.getStatus();
        Logger.e(TAG, "updateIsUpload status:" + status + "   msg:" + rspObj.getErrMsg());
        // Status "0" means success; any other status only shows the server's error message and
        // leaves both panels as they were.
        if (status.equals("0")){

            Map<String,Object> response = (Map<String, Object>) rspObj.getRspObj();
            DialogLoading.getInstance().dimissLoading();

            String num = String.valueOf(response.get("num"));
            // Compared as strings: a server num of 12 with 12 local contacts hides the prompt and
            // shows the list, while 10 against 12 shows the upload prompt again.
            if (num.equals(String.valueOf(userList.size()))) {
                add_telcontacts_ll.setVisibility(View.GONE);
                tel_contacts_rl.setVisibility(View.VISIBLE);
            } else {
                add_telcontacts_ll.setVisibility(View.VISIBLE);
                tel_contacts_rl.setVisibility(View.GONE);
            }

        }else {
            ToastUtil.showMessage(this,rspObj.getErrMsg());
        }

    }


    /**
     * 返回按钮单击事件
     *
     * @param view
     */
    public void back(View view) {

        finish();
    }

    /**
     * 上传通讯录按钮单击事件
     *
     * @param view
     */
    public void uploadTelContacts(View view) {

        // Guards against an empty address book, since an empty data array would still be posted
        // otherwise.
        if (userList != null && userList.size() > 0) {
            uploadContacts();
        } else {

            myToast("没有通讯录要上传");
        }
    }

    /**
     * 上传通讯录到后台
     */
    private void uploadContacts() {

        // Builds {"data":[{"mobileno":tel,"username":name},...]} with one object per contact in
        // list order, then posts it. A resid of "0" switches to the list panel; any other resid
        // toasts resmsg.
        try {
            DialogLoading.getInstance().showLoading(this);

            JSONObject obj = new JSONObject();
            JSONArray jArray = new JSONArray();

            for (User user :
                    userList) {
                JSONObject jObj = new JSONObject();
                jObj.put("mobileno", user.getTel());
                jObj.put("username", user.getUsername());
                jArray.put(jObj);
            }

            obj.put("data", jArray);

            // parseResponse below turns the raw JSON into the map that onSuccess reads; a null map
            // there is treated like a connection failure.
            HttpUtil.postUploadAdress(this, "/upload_address/", obj, new BaseJsonHttpResponseHandler<Map<String, Object>>() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      String rawJsonData, Map<String, Object> errorResponse) {
                    DialogLoading.getInstance().dimissLoading();
                    myToast(R.string.connect_failure);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                      Map<String, Object> response) {
                    DialogLoading.getInstance().dimissLoading();
                    if (response != null) {
                        String resid = String.valueOf(response.get("resid"));
                        if (resid.equals("0")) {
                            add_telcontacts_ll.setVisibility(View.GONE);
                            tel_contacts_rl.setVisibility(View.VISIBLE);
                        } else {
                            String resmsg = String.valueOf(response.get("resmsg"));
                            myToast(resmsg);
                        }
                    } else {
                        myToast(R.string.connect_failure);
                    }
                }

                @Override
                protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    return converter.convertStringToMap(rawJsonData);
                }

            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 判断好友
     */
    private void judgeFriend() {

        try {
            JSONObject obj = new JSONObject();
            JSONArray jArray = new JSONArray();

            for (User user :
                    userList) {
                JSONObject jObj = new JSONObject();
                jObj.put("mobileno", user.getTel());
                jObj.put("username", user.getUsername());
                jArray.put(jObj);
            }

            obj.put("data", jArray);

            HttpUtil.postUploadAdress(this, "/address_register_check/", obj, new BaseJsonHttpResponseHandler<Map<String, Object>>() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      String rawJsonData, Map<String, Object> errorResponse) {
                    myToast(R.string.connect_failure);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                      Map<String, Object> response) {
                    if (response != null) {
                        String resid = String.valueOf(response.get("resid"));
                        if (resid.equals("0")) {

                            // Assumes the converter gives the data array back as an ArrayList of
                            // maps; the cast is unchecked.
                            @SuppressWarnings("unchecked")
                            ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) response.get("data");

                            for (User user : userList) {
                                String tel = user.getTel();
                                // Finds the contact's position so it can be written back; set
                                // replaces the element with the same, now updated, object.
                                int i = userList.indexOf(user);

                                for (int j = 0; j < list.size(); j++) {
                                    String mobileno = String.valueOf(list.get(j).get("mobileno"));
                                    String userid = String.valueOf(list.get(j).get("userid"));

                                    // An exact string match: only spaces were stripped at load
                                    // time, so "138-0000-0000" on the phone will not match
                                    // "13800000000" from the server.
                                    if (tel.equals(mobileno)) {
                                        user.setUserid(userid);
                                        userList.set(i, user);
                                    }
                                }
                                addContactAdapter.notifyDataSetChanged();
                            }

                        } else {
                            String resmsg = String.valueOf(response.get("resmsg"));
                            myToast(resmsg);
                        }
                    } else {
                        myToast(R.string.connect_failure);
                    }
                }

                @Override
                protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    return converter.convertStringToMap(rawJsonData);
                }

            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 得到手机通讯录联系人信息
     **/
    private void getPhoneContacts() {
        // Reads every phone-number row from the contacts provider; a contact with two numbers
        // produces two User entries.
        ContentResolver resolver = getContentResolver();

        // 获取手机联系人
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);

        // A null cursor, for example when the provider is unavailable, simply adds nothing.
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {

                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                //当手机号码为空或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber))
                    continue;

                //得到联系人名称
                String contactName = phoneCursor
                        .getString(PHONES_DISPLAY_NAME_INDEX);

                //得到联系人ID
                Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

                User user = new User();
                user.setUsername(contactName);
                user.setHeader(contactName);
                // Spaces are removed so the number can be compared with the server's: "138 0000
                // 0000" becomes "13800000000".
                user.setTel(phoneNumber.replaceAll(" ", ""));
                // An empty userid marks the contact as not yet matched to a registered user;
                // judgeFriend fills it in.
                user.setUserid("");

                GetUserInfo.setUserHearder(contactName, user);
                userList.add(user);

            }
            phoneCursor.close();
        }
    }

    /**
     * 得到手机SIM卡联系人人信息
     **/
    private void getSIMContacts() {

        try {
            ContentResolver resolver = getContentResolver();
            // 获取Sims卡联系人
            Uri uri = Uri.parse("content://icc/adn");
            Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null,
                    null, null);


            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {

                    // 得到手机号码
                    String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                    // 当手机号码为空或者为空字段 跳过当前循环
                    if (TextUtils.isEmpty(phoneNumber))
                        continue;

                    // 得到联系人名称
                    String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

                    //得到联系人ID
                    Long contactid = phoneCursor
                            .getLong(PHONES_CONTACT_ID_INDEX);

                    User user = new User();
                    user.setUsername(contactName);
                    user.setHeader(contactName);
                    user.setTel(phoneNumber.replaceAll(" ", ""));
                    user.setUserid("");

                    GetUserInfo.setUserHearder(contactName, user);
                    userList.add(user);

                }
                phoneCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Orders users by the uppercased first character of their header. Blank headers sort before
     * all others: " " against "b" gives -1. Otherwise "b" against "A" compares "B" with "A" and
     * returns a positive value, so "A" comes first.
     */
    @SuppressLint("DefaultLocale")
    public class PinyinComparator implements Comparator<User> {

        @Override
        @SuppressLint("DefaultLocale")
        public int compare(User o1, User o2) {

            int flag = 0;
            String py1 = o1.getHeader();
            String py2 = o2.getHeader();
            if (isEmpty(py1) && isEmpty(py2)) {
                flag = 0;
            } else if (isEmpty(py1)) {
                flag = -1;
            } else if (isEmpty(py2)) {
                flag = 1;
            } else {
                String str1 = "", str2 = "";
                try {
                    str1 = o1.getHeader().toUpperCase().substring(0, 1);
                    str2 = o2.getHeader().toUpperCase().substring(0, 1);
                } catch (Exception e) {
                    System.out.println("某个str为\" \" 空");
                }

                flag = str1.compareTo(str2);
            }
            return flag;

        }

        /**
         * Whitespace-only strings count as empty because of the trim.
         */
        private boolean isEmpty(String str) {
            return "".equals(str.trim());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }


}
