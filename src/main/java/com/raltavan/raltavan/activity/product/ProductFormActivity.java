/*
 * Shows a grouped list form that creates, edits or deletes either a product (productType 1) or a
 * service item (any other productType), and saves it through ProductDao. The product field is the
 * one shared form model: the inner adapter draws it, its text watchers write into it on every
 * keystroke, and the sub-screens write into it from onActivityResult under their request codes,
 * after which the list is rebound. Saving runs through onRightClick, which validates, fills
 * defaults and calls doAction; a result code of 0 then deletes any pending image file and finishes
 * with RESULT_OK. A cover image passes through camera or gallery, then cropping, and the cropped
 * file is kept in file until the DAO uploads it.
 */
package com.raltavan.raltavan.activity.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.raltavan.raltavan.activity.common.AcCommonInput;
import com.raltavan.raltavan.activity.common.AcCommonSingleSel;
import com.raltavan.raltavan.adapter.ApplicationGroupAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BasePersistGroupListAdapter;
import com.raltavan.raltavan.dao.CategoryDao;
import com.raltavan.raltavan.dao.ProductDao;
import com.raltavan.raltavan.entity.ISelObject;
import com.raltavan.raltavan.model.Category;
import com.raltavan.raltavan.model.Product;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWConfirmDel;
import com.raltavan.raltavan.ui.pop.PWSelImg;
import com.raltavan.raltavan.util.GetImg;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

/**
 * Implements OnClickListener so rows tagged by the adapter through setTypedClicked send their taps
 * here; onClick reads the tag back with ApplicationGroupAdapter.getType and dispatches on the
 * TYPE_ constants below.
 */
public class ProductFormActivity extends BaseAc implements OnClickListener {

    /**
     * Built in initViews and given product as its data; it reads the activity's fields directly
     * because it is an inner class.
     */
    private ProductFormGroupAdapter adapter = null;

    /**
     * 1 selects the product layout (4 sections, fixed category id); any other value selects the
     * item layout (5 sections, category and duration required). It comes from the "productType"
     * extra, with 0 when the extra is absent.
     */
    private int productType;
    /**
     * Row tags for onClick; a row is routed to onClick only when the adapter tags it with one of
     * these through setTypedClicked.
     */
    public static final int TYPE_CATEGRY = 10;
    public static final int TYPE_PRODUCT_NAME = 11;
    public static final int TYPE_PRODUCT_PRICE = 12;
    public static final int TYPE_PRODUCT_CARD_PRICE = 13;
    public static final int TYPE_PRODUCT_CARD_COUNT = 14;
    public static final int TYPE_PRODUCT_COMMISSION = 15;
    public static final int TYPE_PRODUCT_HAND_MONEY = 16;
    public static final int TYPE_PRODUCT_ENABLE = 17;
    public static final int TYPE_PRODUCT_DURATION = 18;

    /**
     * Request codes for the selection and input sub-screens; onActivityResult switches on them to
     * know which field a returned value belongs to. They must stay distinct from the photo codes
     * 50001 to 50003, which share the same switch.
     */
    private static final int RESULT_CATEGRY = 100;
    private static final int RESULT_PRODUCT_NAME = 101;
    private static final int RESULT_PRODUCT_PRICE = 102;
    private static final int RESULT_PRODUCT_CARD_PRICE = 103;
    private static final int RESULT_PRODUCT_CARD_COUNT = 104;
    private static final int RESULT_PRODUCT_COMMISSION = 105;
    private static final int RESULT_PRODUCT_HAND_MONEY = 106;
    private static final int RESULT_PRODUCT_DURATION = 107;

    /**
     * Shared DAO that performs the insert, update and delete calls in doAction.
     */
    private ProductDao productDao = ProductDao.getInstance();

    /**
     * Working copy of the enabled flag; onRightClick copies it onto product just before saving, so
     * a new record starts enabled unless the switch row is tapped.
     */
    private boolean enable = true;
    /**
     * Directory that new camera photos are written into; a fresh name is made on every initViews
     * call.
     */
    private String folderName = "";
    /**
     * Image waiting to be uploaded: first the camera target, then replaced by the crop result.
     * While null the cover row shows the stored small cover, and the DAO receives null. After a
     * successful save it is deleted.
     */
    private File file;
    /**
     * Request codes for the three image steps: camera, gallery pick, then crop.
     */
    private static final int PRODUCT_TAKE_PHOTO = 50001;
    private static final int PRODUCT_SELECT_PHOTO = 50002;
    private static final int PRODUCT_CUT_IMAGE = 50003;
    /**
     * The form model edited in place by every view, watcher and result handler; it is saved and
     * restored across recreation.
     */
    private Product product;
    /**
     * True when no product was passed in; it selects insert or update on save, the "add" or "edit"
     * title, and whether the delete footer is shown.
     */
    private boolean isCreate;

    /**
     * Codes for doAction; each one picks a DAO call and a success message.
     */
    private static final int ACTION_INSERT = 0;
    private static final int ACTION_UPDATE = 1;
    private static final int ACTION_DELETE = 2;

    /**
     * Set inside action() just before the DAO call and read in callback, so the toast names the
     * action that actually ran.
     */
    private String toast;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.ac_group_list);
        // Called on every creation, including after a restore, so photos taken later go into the
        // newly made folder.
        folderName = Tools.createFolderName();
        // Saved state is restored first and the intent extras are read afterwards. A "product"
        // extra is read only on a fresh start, so a restored draft is kept; the productType extra
        // overrides the restored value. productType falls back to 0 when the extra is absent.
        if (savedInstanceState != null) {
            productType = savedInstanceState.getInt("productType");
            product = (Product) savedInstanceState.getSerializable("product");
            file = (File) savedInstanceState.getSerializable("file");
            enable = savedInstanceState.getBoolean("enable");
            isCreate = savedInstanceState.getBoolean("isCreate");
        }
        Bundle bundle = this.getIntent().getExtras();

        if (null != bundle) {
            if (savedInstanceState == null && bundle.containsKey("product")) {
                product = (Product) bundle.getSerializable("product");
            }
            productType = bundle.getInt("productType", 0);
            if (product == null) {
                // No product arrived, so this is create mode; the new record is stamped with
                // productType so the DAO stores the right kind.
                isCreate = true;
                product = new Product();
                product.setProductType(productType);
                if (productType == 1) {
                    setTitle("添加产品");
                } else {
                    setTitle("添加项目");
                    // Items start with 10 visits per card and a duration of 0. Because
                    // onRightClick rejects 0 minutes, the user must enter a duration before an
                    // item can be saved.
                    product.setCardCount(10);
                    product.setDuration(0);
                }
            } else {
                // A null flag counts as enabled; only an explicit false disables. This also
                // overwrites any enable value restored from saved state.
                enable = product.isEnabled() == null || product.isEnabled();
                if (productType == 1) {
                    // A restored new draft has a non-null product and lands in this branch, so the
                    // title still depends on the restored isCreate.
                    setTitle(isCreate ? "添加产品" : "修改产品");
                } else {
                    setTitle(isCreate ? "添加项目" : "修改项目");
                }
            }
        }

        setRightText("保存");
        adapter = new ProductFormGroupAdapter(this);
        aq.id(R.id.group_list);
        // Deleting is offered only for existing records. The footer is added before aq.adapter
        // sets the adapter, the order ListView requires on older platform versions.
        if (!isCreate) {
            aq.getListView().addFooterView(UIUtils.getFooterButton(this, "删除", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Deletion goes through a confirmation popup; only its confirm click reaches
                    // doAction.
                    new PWConfirmDel(ProductFormActivity.this).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            doAction(ACTION_DELETE);
                        }

                    }).show();
                }
            }));
        }
        // The adapter is attached first and then given the product, so the first draw shows the
        // current values.
        aq.adapter(adapter);
        adapter.setData(product);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Mirrors the restore block in initViews key for key; a key added on one side must be
        // added on the other.
        outState.putSerializable("product", product);
        outState.putSerializable("file", file);
        outState.putInt("productType", productType);
        outState.putBoolean("enable", enable);
        outState.putBoolean("isCreate", isCreate);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRightClick() {

        if (productType == 1) {
            product.setCategoryId(17);
        } else {
            if (product.getCategoryId() == null) {
                UIUtils.showToast(this, "请选择分类");
                return;
            }
            if (product.getDuration() == null) {
                UIUtils.showToast(this, "请输入时长");
                return;
            }
            if (product.getDuration() == 0) {
                UIUtils.showToast(this, "时长不能为0分钟");
                return;
            }
            // A null card count passes here and is set to 10 further down; only an explicit 0 is
            // rejected.
            if (product.getCardCount() != null && product.getCardCount() == 0) {
                UIUtils.showToast(this, "办卡次数不能为0");
                return;
            }
        }
        if (Strings.isNull(product.getName())) {
            UIUtils.showToast(this, "请输入名称");
            return;
        }

        // Unset money fields are saved as zero and an unset card count as 10, so the DAO never
        // receives nulls for these fields.
        if (product.getPrice() == null) {
            product.setPrice(BigDecimal.ZERO);
        }
        if (product.getCardPrice() == null) {
            product.setCardPrice(BigDecimal.ZERO);
        }
        if (product.getCardCount() == null) {
            product.setCardCount(10);
        }
        if (product.getCommissionRate() == null) {
            product.setCommissionRate(BigDecimal.ZERO);
        }
        if (product.getHandWorkMoney() == null) {
            product.setHandWorkMoney(BigDecimal.ZERO);
        }
        // Copies the toggled flag onto the record so the saved value matches the switch shown.
        product.setEnabled(enable);
        if (isCreate) {
            doAction(ACTION_INSERT);
        } else {
            doAction(ACTION_UPDATE);
        }
    }

    /**
     * Runs one DAO call through aq.action. action() returns the DAO's String result, and callback
     * receives a code. Only code 0 is handled: it deletes the pending image file, if any, and
     * closes the screen. Any other code leaves the form open with its edits.
     */
    private void doAction(final int action) {
        aq.action(new Action<String>() {

            @Override
            public String action() {
                switch (action) {
                case ACTION_INSERT:
                    toast = "添加成功";
                    return productDao.insertWithImage(product, file);
                case ACTION_UPDATE:
                    toast = "修改成功";
                    return productDao.updateWithImage(product, file);
                case ACTION_DELETE:
                    toast = "删除成功";
                    return productDao.delete(product);
                default:
                    return null;
                }
            }

            @Override
            public void callback(int code, String url, String object, AjaxStatus status) {
                if (code == 0) {
                    if (file != null) {
                        // The image was handed to the DAO during the call, so the local crop or
                        // photo is removed once the call reports success; this also happens after
                        // a delete.
                        file.delete();
                    }
                    done(toast);
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = null;
            if (data != null) {
                bundle = data.getExtras();
            }
            switch (requestCode) {
            case RESULT_CATEGRY:
                if (bundle != null) {
                    // The selection screen returns an object whose id becomes categoryId and whose
                    // label becomes the shown category name.
                    ISelObject object = AcCommonSingleSel.getData(data);
                    product.setCategoryId(object.getId());
                    product.setCategoryName(object.getLabel());
                }
                bindData();
                break;
            case RESULT_PRODUCT_NAME:
                if (bundle != null) {
                    // Text input screens return their value under the "data" extra.
                    product.setName(bundle.getString("data"));
                }
                bindData();
                break;
            case RESULT_PRODUCT_PRICE:
                if (bundle != null) {
                    // Money text is converted with Strings.parseMoney before it is stored as
                    // BigDecimal.
                    product.setPrice(Strings.parseMoney(bundle.getString("data")));
                }
                bindData();
                break;
            case RESULT_PRODUCT_CARD_PRICE:
                if (bundle != null) {
                    product.setCardPrice(Strings.parseMoney(bundle.getString("data")));
                }
                bindData();
                break;
            case RESULT_PRODUCT_CARD_COUNT:
                if (bundle != null) {
                    // The card count comes back as text and is converted with Strings.parseInt.
                    product.setCardCount(Strings.parseInt(bundle.getString("data")));
                }
                bindData();
                break;
            case RESULT_PRODUCT_COMMISSION:
                if (bundle != null) {
                    product.setCommissionRate(Strings.parseMoney(bundle.getString("data")));
                }
                bindData();
                break;
            case RESULT_PRODUCT_HAND_MONEY:
                if (bundle != null) {
                    product.setHandWorkMoney(Strings.parseMoney(bundle.getString("data")));
                }
                bindData();
                break;
            case RESULT_PRODUCT_DURATION:
                if (bundle != null) {
                    ISelObject object = AcCommonSingleSel.getData(data);
                    // the selection index is in hours, duration is stored in minutes
                    product.setDuration(object.getId() * 60);
                }
                bindData();
                break;
            case PRODUCT_TAKE_PHOTO:
                // The camera wrote into file, which was created just before the camera opened;
                // that file is sent straight to cropping.
                Tools.cutImage(file, aq, PRODUCT_CUT_IMAGE, 1);
                break;
            case PRODUCT_SELECT_PHOTO:
                if (data != null) {
                    // The gallery result gives its path as a "path" extra. The picked file goes to
                    // cropping, and file itself changes only when the crop result arrives.
                    String path = data.getStringExtra("path");
                    if (path != null) {
                        File cutFile = new File(path);
                        Tools.cutImage(cutFile, aq, PRODUCT_CUT_IMAGE, 1);
                    }
                }
                break;
            case PRODUCT_CUT_IMAGE:
                // The cropper wrote the cut image to GetImg.file_cut; it replaces file, is shown
                // on the next redraw and uploaded on save.
                file = GetImg.file_cut;
                // notifyDataSetChanged is enough here because the cover row reads file directly
                // rather than going through setData.
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Shows the action's message, reports RESULT_OK to the opening screen and closes this one.
     */
    public void done(String toast) {
        UIUtils.showToast(this, toast);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        int type = ApplicationGroupAdapter.getType(v);
        switch (type) {
        case TYPE_CATEGRY:
            // Categories are loaded through aq.action first. The selection screen opens only when
            // the load returns code 0 with a non-null list, preselecting the current category id
            // or 0 when none is set.
            aq.action(new Action<List<Category>>() {

                @Override
                public List<Category> action() {
                    return CategoryDao.getInstance().findAll();
                }

                @Override
                public void callback(int code, String url, List<Category> object, AjaxStatus status) {
                    if (code == 0 && object != null) {
                        AcCommonSingleSel.open(ProductFormActivity.this, "选择分类", object,
                                (product.getCategoryId() == null ? 0 : product.getCategoryId()), RESULT_CATEGRY);
                        UIUtils.anim2Left(ProductFormActivity.this);
                    }
                }

            });
            break;
        case TYPE_PRODUCT_NAME:
            // The last argument is sent as the input screen's "type" extra. The codes 0 (text), 1
            // (decimal) and 4 (whole number) match those in setEditType.
            goAcInput(RESULT_PRODUCT_NAME, "名称", Strings.text(product.getName()), 0);
            break;
        case TYPE_PRODUCT_PRICE:
            // One price field is shared by both kinds: it is labelled "价格" for products and "单次价格"
            // for items.
            goAcInput(RESULT_PRODUCT_PRICE, (productType == 1 ? "价格" : "单次价格"),
                    Strings.textMoney(product.getPrice()), 1);
            break;
        case TYPE_PRODUCT_CARD_PRICE:
            goAcInput(RESULT_PRODUCT_CARD_PRICE, "办卡价格", Strings.textMoney(product.getCardPrice()), 1);
            break;
        case TYPE_PRODUCT_CARD_COUNT:
            goAcInput(RESULT_PRODUCT_CARD_COUNT, "包含次数", Strings.text(product.getCardCount()), 4);
            break;
        case TYPE_PRODUCT_COMMISSION:
            goAcInput(RESULT_PRODUCT_COMMISSION, "提成", Strings.textMoney(product.getCommissionRate()), 1);
            break;
        case TYPE_PRODUCT_HAND_MONEY:
            goAcInput(RESULT_PRODUCT_HAND_MONEY, "手工费", Strings.textMoney(product.getHandWorkMoney()), 1);
            break;
        case TYPE_PRODUCT_ENABLE:
            // A null or false flag becomes true, and true becomes false. Both product and enable
            // are updated, because onRightClick overwrites the product flag with enable when
            // saving.
            if (product.isEnabled() != null && product.isEnabled()) {
                product.setEnabled(false);
                enable = false;
            } else {
                product.setEnabled(true);
                enable = true;
            }
            adapter.setData(product);
            adapter.notifyDataSetChanged();
            break;
        case TYPE_PRODUCT_DURATION:
            AcCommonSingleSel.open(this, "选择时长",
                    Tools.getSelObjectList(new String[] { "未设置", "1小时", "2小时", "3小时", "4小时" }),
                    (product.getDuration() == null ? 0 : product.getDuration() / 60), RESULT_PRODUCT_DURATION);
            UIUtils.anim2Left(this);
            break;
        }
    }

    /**
     * The resultCode parameter is used as the request code, so the typed value comes back to
     * onActivityResult under it, in the "data" extra.
     */
    private void goAcInput(int resultCode, String title, String content, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putInt("type", type);
        GoPageUtil.goPage(this, AcCommonInput.class, bundle, resultCode);
        UIUtils.anim2Left(this);
    }

    /**
     * Sets the product again and redraws the list so values changed by sub-screens appear.
     */
    private void bindData() {
        adapter.setData(product);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the form rows from productType and product. getGroupCount, getChildrenCount and
     * getChildView must agree on the same layout, or rows will be missing or blank.
     */
    public class ProductFormGroupAdapter extends BasePersistGroupListAdapter<Product> {
        /**
         * Tagged rows send their taps to the activity's onClick.
         */
        private OnClickListener clickListener = ProductFormActivity.this;

        public ProductFormGroupAdapter(Context context) {
            super(context);
        }

        @Override
        public int getGroupCount() {
            // Products use name and cover, price, enabled and description. Items add a category
            // and duration to the first section and a card price and card count section.
            return productType == 1 ? 4 : 5;
        }

        @Override
        public int getChildrenCount(int section) {
            // Any section index outside the layout falls through to 0 rows.
            if (productType == 1) {
                if (section == 0) {
                    return 2;
                } else if (section == 1) {
                    return 1;
                } else if (section == 2) {
                    return 1;
                } else if (section == 3) {
                    return 1;
                }
            } else {
                if (section == 0) {
                    return 4;
                } else if (section == 1) {
                    return 1;
                } else if (section == 2) {
                    return 2;
                } else if (section == 3) {
                    return 1;
                } else if (section == 4) {
                    return 1;
                }
            }
            return 0;
        }

        /**
         * Tags the row with methodType so a tap reaches onClick, and shows its label through
         * UIUtils.showRedStar.
         */
        private void setChildTexts(String text, View view, int methodType) {
            setTypedClicked(view, methodType, clickListener);
            aq.id(R.id.item_name).text(UIUtils.showRedStar(text));
        }

        /**
         * editType 1 sets a decimal-number keyboard, 0 sets plain text and 4 sets a whole-number
         * keyboard. Any other value leaves the input type as the layout defines it.
         */
        private void setEditType(EditText et, int editType, String hint) {
            et.setHint(hint);
            if (editType == 1) {
                et.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
            } else if (editType == 0) {
                et.setInputType(InputType.TYPE_CLASS_TEXT);
            } else if (editType == 4) {
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

        }

        protected View getNameView(View view) {
            // The watcher writes the name on every keystroke, so onRightClick sees typed text
            // without an input screen. Because the watcher is added before the initial text is
            // set, setting that text also writes the same name back.
            view = getView(R.layout.item_common_edit, view);
            aq.id(R.id.item_name).text(UIUtils.showRedStar("名称"));
            setEditType(aq.id(R.id.item_content).getEditText(), 0, "请输入名称");
            aq.id(R.id.item_content).getEditText().addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    product.setName(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            if (data != null) {
                aq.id(R.id.item_content).text(Strings.text(data.getName()));
            }
            return view;
        }

        /**
         * Used for both the product "价格" row and the item "单次价格" row, and it always writes price.
         * Clearing the field stores null, which onRightClick later replaces with zero.
         */
        protected View getPriceView(View view, String text) {
            view = getView(R.layout.item_common_edit, view);
            aq.id(R.id.item_name).text(UIUtils.showRedStar(text));
            setEditType(aq.id(R.id.item_content).getEditText(), 1, "请输入"
                    + text);
            aq.id(R.id.item_content).getEditText().addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString() != null && !s.toString().isEmpty()) {
                        product.setPrice(Strings.parseMoney(s.toString()));
                    } else {
                        product.setPrice(null);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            if (data != null) {
                aq.id(R.id.item_content).text(Strings.textMoney(data.getPrice()));
            }
            return view;
        }

        /**
         * Same pattern as getPriceView but bound to cardPrice; an empty field stores null, which
         * is saved as zero.
         */
        protected View getCardPriceView(View view, String text) {
            view = getView(R.layout.item_common_edit, view);
            aq.id(R.id.item_name).text(UIUtils.showRedStar(text));
            setEditType(aq.id(R.id.item_content).getEditText(), 1, "请输入"
                    + text);
            aq.id(R.id.item_content).getEditText().addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (s.toString() != null && !s.toString().isEmpty()) {
                        product.setCardPrice(Strings.parseMoney(s.toString()));
                    } else {
                        product.setCardPrice(null);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            if (data != null) {
                aq.id(R.id.item_content).text(Strings.textMoney(data.getCardPrice()));
            }
            return view;
        }

        /**
         * Typed minutes are converted with Strings.parseInt. An empty field stores null, which
         * onRightClick rejects with "请输入时长".
         */
        protected View getDurationView(View view, String text) {
            view = getView(R.layout.item_common_edit, view);
            aq.id(R.id.item_name).text(UIUtils.showRedStar(text));
            setEditType(aq.id(R.id.item_content).getEditText(), 1, "请输入"
                    + text);
            aq.id(R.id.item_content).getEditText().addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (s.toString() != null && !s.toString().isEmpty()) {
                        product.setDuration(Strings.parseInt(s.toString()));
                    } else {
                        product.setDuration(null);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            if (data != null) {
                aq.id(R.id.item_content).text(Strings.text(data.getDuration()));
            }
            return view;
        }

        /**
         * Whole-number keyboard. An empty field stores null, which onRightClick replaces with 10
         * before saving.
         */
        protected View getCardCountView(View view, String text) {
            view = getView(R.layout.item_common_edit, view);
            aq.id(R.id.item_name).text(UIUtils.showRedStar(text));
            setEditType(aq.id(R.id.item_content).getEditText(), 4, "请输入"
                    + text);
            aq.id(R.id.item_content).getEditText().addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString() != null && !s.toString().isEmpty()) {
                        product.setCardCount(Strings.parseInt(s.toString()));
                    } else {
                        product.setCardCount(null);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            if (data != null) {
                // Strings.text receives "10" as its second argument here, the same figure used for
                // new items and as the save default.
                aq.id(R.id.item_content).text(Strings.text(data.getCardCount(), "10"));
            }
            return view;
        }

        /**
         * Tagged with TYPE_PRODUCT_ENABLE so a tap toggles the flag in onClick. When the flag is
         * null no background is set, and the layout's own image is shown.
         */
        protected View getEnableView(View view) {
            view = getView(R.layout.n_item_enabled_cell, view);
            setTypedClicked(view, TYPE_PRODUCT_ENABLE, clickListener);
            if (data != null && data.isEnabled() != null) {
                if (data.isEnabled() == false) {
                    aq.id(R.id.img_product_enable).background(R.drawable.btn_handle_false);
                } else {
                    aq.id(R.id.img_product_enable).background(R.drawable.btn_handle_true);
                }
            }
            return view;
        }

        /**
         * Optional free text: an empty field stores null, and onRightClick does not check it. This
         * row reads product directly rather than data, and adds its watcher through
         * UIUtils.setTextWatcher.
         */
        private View setDescriptionView(View view) {
            view = getView(R.layout.n_item_edit_note_cell, view);
            aq.id(R.id.edit_remark_left_cell_text).text("简介");
            if (product.getDescription() != null) {
                aq.id(R.id.edit_remark_cell_text).text(Strings.text(product.getDescription()));
            }
            aq.id(R.id.edit_remark_cell_text).getEditText().setHint("项目简介");
            UIUtils.setTextWatcher(aq.id(R.id.edit_remark_cell_text).getEditText(), new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    if (text != null && !text.toString().isEmpty()) {
                        product.setDescription(text.toString());
                    } else {
                        product.setDescription(null);

                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            return view;
        }

        @Override
        public View getChildView(int section, int row, boolean isLastChild, View view, ViewGroup parent) {
            if (productType == 1) {
                switch (section) {
                case 0:
                    if (row == 0) {
                        view = getNameView(view);
                    } else {
                        view = getView(R.layout.n_item_deal_cover, view);
                        // Opens the image-source popup. button0 creates a new file in folderName
                        // and starts the camera; button1 opens the gallery.
                        aq.id(R.id.center_cell_head).clicked(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                new PWSelImg(ProductFormActivity.this).setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                        case R.id.button0:
                                            // file is assigned before the camera starts so the
                                            // PRODUCT_TAKE_PHOTO result can crop it, and so it is
                                            // saved in state if the activity is recreated while
                                            // the camera is open.
                                            file = new File(folderName, Tools.getPhotoFileName());
                                            Tools.takePhoto(file, aq, PRODUCT_TAKE_PHOTO);
                                            break;
                                        case R.id.button1:
                                            Tools.selectImage(file, aq, PRODUCT_SELECT_PHOTO);
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                }).show();
                            }
                        });

                        if (product != null) {
                            aq.id(R.id.deal_form_iv_cover);
                            // Preview order: a pending local image first, with rotate(true) on the
                            // bitmap callback; then the stored small cover URL; otherwise the
                            // placeholder drawable.
                            if (file != null) {
                                aq.image(file, false, 80, new BitmapAjaxCallback() {
                                    {
                                        rotate(true);
                                    }
                                });
                            } else if (!Strings.isNull(product.getSmallCover())) {
                                aq.image(product.getSmallCover(), false, true, aq.getView().getWidth(),
                                        R.drawable.img_user_avatar);
                            } else {
                                aq.image(R.drawable.img_user_avatar);
                            }
                        }
                    }

                    break;
                case 1:
                    view = getPriceView(view, "价格");
                    break;
                case 2:
                    view = getEnableView(view);
                    break;
                case 3:
                    view = setDescriptionView(view);
                    break;
                }
            } else {
                switch (section) {
                case 0:
                    switch (row) {
                    case 0:
                        // Category is chosen on a separate screen rather than typed: the row is
                        // tagged TYPE_CATEGRY and shows the current category name.
                        view = getView(R.layout.item_common_sel, view);
                        setChildTexts("分类", view, TYPE_CATEGRY);
                        aq.id(R.id.item_action).visible();
                        if (data != null) {
                            aq.id(R.id.item_content).text(Strings.text(data.getCategoryName()));
                        }
                        break;
                    case 1:
                        view = getNameView(view);
                        break;
                    case 2:
                        view = getView(R.layout.n_item_deal_cover, view);
                        // Same picker flow as the product cover row, here attached through
                        // aq.clicked.
                        aq.clicked(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                new PWSelImg(ProductFormActivity.this).setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                        case R.id.button0:
                                            file = new File(folderName, Tools.getPhotoFileName());
                                            Tools.takePhoto(file, aq, PRODUCT_TAKE_PHOTO);
                                            break;
                                        case R.id.button1:
                                            Tools.selectImage(file, aq, PRODUCT_SELECT_PHOTO);
                                            break;
                                        default:
                                            break;
                                        }

                                    }
                                }).show();
                            }
                        });

                        if (product != null) {
                            aq.id(R.id.deal_form_iv_cover);
                            // Same preview order as the product cover row: pending file, then
                            // stored small cover, then placeholder.
                            if (file != null) {
                                aq.image(file, false, 80, new BitmapAjaxCallback() {
                                    {
                                        rotate(true);
                                    }
                                });
                            } else if (!Strings.isNull(product.getSmallCover())) {
                                aq.image(product.getSmallCover(), false, true, aq.getView().getWidth(),
                                        R.drawable.img_user_avatar);
                            } else {
                                aq.image(R.drawable.img_user_avatar);
                            }
                        }

                        break;
                    case 3:
                        // Typed duration field; the selection-list path in onClick is reached only
                        // through a TYPE_PRODUCT_DURATION tag.
                        view = getDurationView(view, "时长(分钟)");
                        break;
                    }
                    break;
                case 1:
                    view = getPriceView(view, "单次价格");
                    break;
                case 2:
                    switch (row) {
                    case 0:
                        view = getCardPriceView(view, "办卡价格");
                        break;
                    case 1:
                        view = getCardCountView(view, "办卡次数");
                        break;
                    }
                    break;
                case 3:
                    view = getEnableView(view);
                    break;
                case 4:
                    view = setDescriptionView(view);
                    break;
                }
            }
            return view;
        }
    }

    /**
     * Opens the form with an optional product; passing null gives create mode. productType is
     * always sent as an extra, and the save result returns to the caller under REQUEST_CODE.
     */
    public static void open(Activity ac, Product product, int productType, int REQUEST_CODE) {
        Bundle bundle = new Bundle();
        if (product != null) {
            bundle.putSerializable("product", product);
        }
        bundle.putInt("productType", productType);
        GoPageUtil.goPage(ac, ProductFormActivity.class, bundle, REQUEST_CODE);
    }
}
