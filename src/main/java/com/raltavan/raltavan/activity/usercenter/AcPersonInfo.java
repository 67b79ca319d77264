/*
 * Edits a User passed in the launching intent, shown as a grouped list. Each text row copies what
 * is typed straight into that shared User through a text watcher, and the gender row opens a
 * single-choice screen. The avatar row chains capture or pick, then crop, through onActivityResult
 * with request codes 11, 22 and 33. The cropped image is stored both in the activity's file field
 * and in the adapter. The save button sends the User and that file to UserDao through aq.action.
 * User, file and folderName are carried across recreation via onSaveInstanceState.
 */
package com.raltavan.raltavan.activity.usercenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.raltavan.raltavan.activity.common.AcCommonSingleSel;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BasePersistGroupListAdapter;
import com.raltavan.raltavan.dao.UserDao;
import com.raltavan.raltavan.entity.ISelObject;
import com.raltavan.raltavan.model.User;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWSelImg;
import com.raltavan.raltavan.util.GetImg;
import com.raltavan.raltavan.util.Strings;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

import java.io.File;

public class AcPersonInfo extends BaseAc implements View.OnClickListener {

    /**
     * Row type tags that setTypedClicked attaches to views and PersonInfoGroupAdapter.getType
     * reads back in onClick to choose between the avatar popup and the gender picker.
     */
    public static final int TYPE_HEAD = 10;

    public static final int TYPE_GENDER = 12;

    /**
     * Request code for the gender selection screen; it shares a switch with the image request
     * codes 11, 22 and 33, so it must stay distinct from them.
     */
    public static final int  RESULT_GENDER = 100;

    private PersonInfoGroupAdapter personAdapter = null;

    /**
     * The profile being edited; the adapter displays this same object and its text watchers write
     * into it, so it holds the latest input when onRightClick uploads it.
     */
    private User user;

    /**
     * Avatar image to upload: first the camera target file, then replaced by the cropped output
     * once cropping returns; null means no new avatar is sent.
     */
    private File file;

    /**
     * Folder that new camera photos are written into; kept across recreation so a restored
     * activity keeps using the same folder.
     */
    private String folderName = "";
    protected GetImg getImg;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.ac_group_list);
        setTitle("修改资料");
        setRightText("保存");
        // Restoring first lets a recreated activity keep unsaved edits and the pending photo file
        // instead of reloading the intent's copy.
        if(savedInstanceState != null) {
            user = (User) savedInstanceState.getSerializable("user");
            file = (File) savedInstanceState.getSerializable("file");
            folderName = savedInstanceState.getString("folderName");
        }
        if (user == null) user = new User();
        getImg = new GetImg(this);
        // A new folder name is made only on first creation; after recreation the restored one is
        // kept.
        if (savedInstanceState == null) folderName = Tools.createFolderName();
        Bundle bundle = getIntent().getExtras();
        // The adapter is only built when the intent carries extras, and the intent's User is used
        // only on first creation, so restored edits win.
        if (bundle != null) {
            if (savedInstanceState == null) user = (User) bundle.getSerializable("user");
            personAdapter = new PersonInfoGroupAdapter(this);
            aq.id(R.id.group_list).adapter(personAdapter);
            personAdapter.setData(user);
            personAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRightClick() {
        super.onRightClick();

        // The DAO update runs in action() and its result reaches callback(); only an action value
        // of 0 is treated as success, any other value leaves the screen open with nothing shown
        // here.
        aq.action(new Action<String>() {
            @Override
            public String action() {
                return UserDao.getInstance().update(user, file);
            }

            @Override
            public void callback(int action, String url, String XX, AjaxStatus status) {
                if (action == 0) {
                    // Local image files are removed only after a successful update, so a failed
                    // save keeps them for another attempt; RESULT_OK then tells the caller the
                    // profile changed.
                    if (GetImg.file_cut != null) GetImg.file_cut.delete();
                    if (file != null) file.delete();
                    UIUtils.showToast(AcPersonInfo.this, "修改信息成功");
                    setResult(RESULT_OK);
                    onBackPressed();
                    finish();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before super so that initViews can read back the Serializable user and file and
        // the folder name.
        outState.putSerializable("user", user);
        outState.putSerializable("file", file);
        outState.putString("folderName", folderName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            Bundle bundle = null;
            if(data != null) {
                bundle = data.getExtras();
            }
            switch (requestCode) {
                // Gallery pick: the chosen path comes in the "path" extra and goes to cropping
                // with request 33; a missing path does nothing.
                case 22:
                    String path = data.getStringExtra("path");
                    if (path != null) {
                        File selFile = new File(path);
                        Tools.cutImage(selFile, aq, 33, 0);
                    }
                    break;
                // Camera: the photo was written to file before launching, so that same file is
                // sent to cropping with request 33.
                case 11:
                    Tools.cutImage(file, aq, 33, 0);
                    break;
                // Crop result: GetImg.file_cut holds the output. It is shown at once in the avatar
                // cell, handed to the adapter so later redraws keep it, and becomes the file to
                // upload.
                case 33:
                    if (data != null) {
                        personAdapter.setFile(GetImg.file_cut);
                        aq.id(R.id.right_image_cell_text).getImageView().setImageBitmap(BitmapFactory.decodeFile(GetImg.file_cut.getAbsolutePath()));
                        /* 获取裁剪的文件,再传入 */
                        this.file = GetImg.file_cut;
                    }
                    break;
                // The chosen option's id becomes the gender, then the list is redrawn so the
                // gender row shows the new label.
                case RESULT_GENDER:
                    ISelObject object = AcCommonSingleSel.getData(data);
                    user.setGender(object.getId());
                    personAdapter.setData(user);
                    personAdapter.notifyDataSetChanged();
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Rows carry their type through setTypedClicked, so this one listener serves both the
        // avatar row and the gender row.
        int type = PersonInfoGroupAdapter.getType(v);
        switch (type) {
            case AcPersonInfo.TYPE_HEAD:
                final PWSelImg pw = new PWSelImg(this);
                pw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            // button0 photographs into a new file under folderName with request
                            // 11, button1 opens the image picker with request 22, and button2 only
                            // falls through with no action.
                            case R.id.button0:
                                file = new File(folderName, Tools.getPhotoFileName());
                                Tools.takePhoto(file, aq, 11);
                                break;
                            case R.id.button1:
                                Tools.selectImage(aq, 22);
                                break;
                            case R.id.button2:
                                break;
                        }
                    }
                });
                pw.show();
                break;
            case AcPersonInfo.TYPE_GENDER:
                int defaultIndex = 0;
                // Options are listed 女 then 男; the current gender preselects its entry, and an
                // unset gender falls back to index 0.
                AcCommonSingleSel.open(this, "选择性别", Tools.getSelObjectList(new String[]{"女", "男"}), user.getGender() != null ? user.getGender() : defaultIndex,RESULT_GENDER);
                UIUtils.anim2Left(this);
                break;
        }
    }

    /**
     * Builds the rows from data, which is the same User the activity edits, so redraws reflect
     * live input; it also keeps its own copy of the cropped avatar file for the head cell.
     */
    public class PersonInfoGroupAdapter extends BasePersistGroupListAdapter<User> {

        private File file;
        private View.OnClickListener clickListener = AcPersonInfo.this;

        public PersonInfoGroupAdapter(Context context) {
            super(context);
        }

        public void setFile(File file) {
            this.file = file;
        }

        @Override
        public int getGroupCount() {
            return 5;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Groups 0 to 3 hold 1, 2, 5 and 3 rows, and group 4 holds none; e.g. group 2 gives 5
            // rows: shop name, job title, years worked, speciality and dream.
            return groupPosition == 0 ? 1 : groupPosition == 1 ? 2 : groupPosition == 2 ? 5 : groupPosition == 3 ? 3 : 0;
        }

        /**
         * Sets up a tap-to-choose row: tags the view with its type so onClick can route it, shows
         * the right-hand image and sets the label.
         */
        private void setChildTexts(String text, View view, int type) {
            setTypedClicked(view, type, clickListener);
            aq.id(R.id.right_form_cell_img).visible();
            aq.id(R.id.left_form_cell_text).text(text);
        }

        /**
         * editType 为 0 代表text类型
         * editType 为 4 代表数字类型
         */
        private void setEditChildTexts(String name, int editType, EditText editText) {
            switch (editType) {
                case 0:
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case 4:
                    // 数字类型
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                default:
                    break;
            }

            // Hint and label come from the same name; e.g. "名字" gives the hint "请输入名字".
            editText.setHint("请输入" + name);
            aq.id(R.id.item_name).text(name);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = null;
            // Group 0 uses the avatar cell layout, group 1 row 1 (gender) uses the chooser form
            // cell, and every other row uses the edit layout.
            if (groupPosition == 0) {
                view = getView(R.layout.n_item_head_img_cell, null);
            } else if (groupPosition == 1) {
                if (childPosition == 0) {
                    view = getView(R.layout.item_common_edit, null);
                } else {
                    view = getView(R.layout.n_item_customer_form_cell, null);
                }
            } else {
                view = getView(R.layout.item_common_edit, null);
            }

            switch (groupPosition) {/** 第 groupPosition 章节 */
                case 0:
                    if (childPosition == 0) {
                        aq.id(R.id.left_image_cell_text).text("头像");
                        if (data != null) {
                            // A locally cropped file takes precedence over the remote avatar and
                            // is rotated by its orientation, so the new picture shows before
                            // saving.
                            if (file != null) {
                                aq.id(R.id.right_image_cell_text).image(file, false, 80, new BitmapAjaxCallback() {
                                    {
                                        rotate(true); // 自动旋转
                                    }
                                });
                            } else {
                                // Without a local file, the small avatar URL is loaded at the
                                // view's width, skipping the memory cache but using the file
                                // cache, with the default avatar drawable as fallback.
                                aq.id(R.id.right_image_cell_text).image(data.getSmallAvatar(), false, true, aq.getView().getWidth(), R.drawable.img_user_avatar);
                            }
                        }
                        setTypedClicked(view, AcPersonInfo.TYPE_HEAD, clickListener);
                    }
                    break;
                case 1:
                    if (childPosition == 0) {
                        setEditChildTexts("名字", 0, aq.id(R.id.item_content).getEditText());
                        // The watcher is attached before the initial text is set, so filling the
                        // field also runs it and writes the same value back into the User;
                        // afterwards each keystroke updates the field.
                        aq.id(R.id.item_content).getEditText().addTextChangedListener(new AbstractTextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                user.setName(s.toString());
                            }
                        });
                        if (data != null) aq.id(R.id.item_content).text(Strings.text(data.getName()));
                    } else if (childPosition == 1) {
                        setChildTexts("性别", view, AcPersonInfo.TYPE_GENDER);
                        if (data != null) {
                            String gender = "";
                            // Only a gender of 1 shows 男; any other value shows 女.
                            if(data.getGender()==1){
                                gender = "男";
                            }else{
                                gender = "女";
                            }
                            aq.id(R.id.middle_form_cell_text).text( gender );
                        }
                    }
                    break;
                case 2:
                    if (childPosition == 0) {
                        setEditChildTexts("所在店名", 0, aq.id(R.id.item_content).getEditText());
                        aq.id(R.id.item_content).getEditText().addTextChangedListener(new AbstractTextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                user.setShopName(s.toString());
                            }
                        });
                        if (data != null) aq.id(R.id.item_content).text(Strings.text(data.getShopName()));
                    } else if (childPosition == 1) {
                        setEditChildTexts("我的职务", 0, aq.id(R.id.item_content).getEditText());
                        aq.id(R.id.item_content).getEditText().addTextChangedListener(new AbstractTextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                user.setJobTitle(s.toString());
                            }
                        });
                        if (data != null) aq.id(R.id.item_content).text(Strings.text(data.getJobTitle()));
                    } else if (childPosition == 2) {
                        // Years worked and QQ use numeric input (editType 4); every other edit row
                        // uses plain text (editType 0).
                        setEditChildTexts("工作年限", 4, aq.id(R.id.item_content).getEditText());
                        aq.id(R.id.item_content).getEditText().addTextChangedListener(new AbstractTextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                user.setSeniority(s.toString());
                            }
                        });
                        if (data != null) aq.id(R.id.item_content).text(Strings.text(data.getSeniority()));
                    } else if (childPosition == 3) {
                        setEditChildTexts("我的特长", 0, aq.id(R.id.item_content).getEditText());
                        aq.id(R.id.item_content).getEditText().addTextChangedListener(new AbstractTextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                user.setSpeciality(s.toString());
                            }
                        });
                        if (data != null) aq.id(R.id.item_content).text(Strings.text(data.getSpeciality()));
                    } else if (childPosition == 4) {
                        setEditChildTexts("我的梦想", 0, aq.id(R.id.item_content).getEditText());
                        aq.id(R.id.item_content).getEditText().addTextChangedListener(new AbstractTextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                user.setDream(s.toString());
                            }
                        });
                        if (data != null) aq.id(R.id.item_content).text(Strings.text(data.getDream()));
                    }
                    break;
                case 3:
                    if (childPosition == 0) {
                        setEditChildTexts("我的微信", 0, aq.id(R.id.item_content).getEditText());
                        aq.id(R.id.item_content).getEditText().addTextChangedListener(new AbstractTextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                user.setWeChat(s.toString());
                            }
                        });
                        if (data != null) aq.id(R.id.item_content).text(Strings.text(data.getWeChat()));
                    } else if (childPosition == 1) {
                        setEditChildTexts("我的QQ", 4, aq.id(R.id.item_content).getEditText());
                        aq.id(R.id.item_content).getEditText().addTextChangedListener(new AbstractTextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                user.setQq(s.toString());
                            }
                        });
                        if (data != null) aq.id(R.id.item_content).text(Strings.text(data.getQq()));
                    } else if (childPosition == 2) {
                        setEditChildTexts("我的地址", 0, aq.id(R.id.item_content).getEditText());
                        aq.id(R.id.item_content).getEditText().addTextChangedListener(new AbstractTextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                user.setAddress(s.toString());
                            }
                        });
                        if (data != null) aq.id(R.id.item_content).text(Strings.text(data.getAddress()));
                    }
                    break;
            }
            return view;
        }
    }

    /**
     * Gives the two unused TextWatcher callbacks empty bodies so each row watcher only overrides
     * onTextChanged.
     */
    abstract class AbstractTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
