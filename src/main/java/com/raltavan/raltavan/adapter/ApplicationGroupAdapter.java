/*
 * Builds an expandable list of app shortcuts in which each populated group holds one child: a grid
 * of icon-and-label tiles with a header label. The integer set through setGroupType picks how many
 * groups exist, which of them get a grid, and which tiles each grid offers. For every bound child,
 * getChildView writes the header, builds a fresh ApplicationListAdapter with that group's labels
 * and icons, and calls setChildTexts to size the grid and attach it. A tile tap passes the tile
 * view and a per-tile code to BaseHolderGroupListAdapter.setType, then forwards the view to the
 * single listener given through setOnClickListener.
 */
package com.raltavan.raltavan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.base.BaseHolderGroupListAdapter;
import com.raltavan.raltavan.entity.ImageInfo;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The list data type is Object, but nothing here reads the data: group counts and tiles come from
 * groupType and fixed arrays.
 */
public class ApplicationGroupAdapter extends BaseGroupListAdapter<Object> {
    // 应用点击监听器
    private View.OnClickListener clickListener;
    /**
     * Defaults to 0 when setGroupType is never called, so the list then shows the two groups of
     * type 0.
     */
    private int groupType;


    public ApplicationGroupAdapter(Context context) {
        super(context);
    }


    /**
     * Must be set before any tile is tapped: each tile handler calls clickListener.onClick without
     * a null check, so a tap with no listener throws NullPointerException.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Only assigns the field; counts and tiles are read from it on each query, so a new value
     * shows once the list asks the adapter again.
     */
    public void setGroupType(int groupType){
        this.groupType = groupType;
    }


    @Override
    public int getGroupCount() {
        // Type 0 shows two groups, type 4 three, types 3 and 5 four; any other value shows none.
        return groupType == 0 ? 2 : groupType == 3 ? 4 : groupType == 4 ? 3 : groupType == 5 ? 4 : 0;
    }


    @Override
    public int getChildrenCount(int groupPosition) {

        // One child (the grid) per populated group. Types 3 and 5 fill groups 0–2, leaving group 3
        // as an empty header; type 4 fills groups 0–2 and type 0 groups 0–1.
        return  (groupType == 0 && (groupPosition==0 || groupPosition==1)) ? 1:
                (groupType == 5 && (groupPosition==0 || groupPosition==1 || groupPosition==2))? 1:
                (groupType == 4 && (groupPosition==0 || groupPosition==1 || groupPosition==2)) ? 1 :
                (groupType == 3 && (groupPosition==0 || groupPosition==1 || groupPosition==2)) ?1 :0;
    }

    /**
     * Pairs text[i] with images[i] by index, so images needs at least as many entries as text or
     * the loop throws ArrayIndexOutOfBoundsException. The list replaces the adapter's data before
     * the grid is sized and bound. The grid is found through aq under R.id.gridview, and this
     * method is called only from getChildView, after getView has produced the child view.
     */
    public void setChildTexts(String[] text, int[] images, ApplicationListAdapter listAdapter) {
        List<ImageInfo> lstImageInfo = new ArrayList<ImageInfo>();
        for (int i = 0 ; i<text.length; i++){
            ImageInfo  imageInfo = new ImageInfo();
            imageInfo.setUrlid(images[i]);
            imageInfo.setText(text[i]);
            lstImageInfo.add(imageInfo);
        }
        listAdapter.setData(lstImageInfo);
        listAdapter.notifyDataSetChanged();
        GridView gv = aq.id(R.id.gridview).getGridView();

        ViewGroup.LayoutParams params = gv.getLayoutParams();

        // four items per row, 100dp per row
        int rows = (int) Math.ceil(text.length/4.0);
        // Dividing by 4.0 keeps the fraction so ceil rounds up: four tiles give 1 row (100dp),
        // three tiles also 1 row, five tiles ceil(1.25) = 2 rows (200dp); Local.dip2px turns the
        // dp value into pixels. Integer division by 4 would give five tiles only one row.
        params.height =  Local.dip2px(rows*100);

        gv.setLayoutParams(params);
        gv.setAdapter(listAdapter);
    }

    /**
     * Sets an empty title for groups 0 to 3, so group headers show no text; each section's name is
     * written into its child through R.id.header instead. The incoming view is returned unchanged.
     */
    @Override
    public View initGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

        switch (groupPosition) {

            case 0:
                setGroupTexts("");
                break;
            case 1:
                setGroupTexts("");
                break;

            case 2:
                setGroupTexts("");
                break;
            case 3:
                setGroupTexts("");
                break;
        }

        return view;

    }

    /**
     * Each call builds a new ApplicationListAdapter and listener and rebinds the grid, so
     * redrawing a child rebuilds its tiles. Branches only matter for group and type pairs that
     * getChildrenCount gives a child; for example type 0 has no child in group 2, and the type
     * checks under case 2 have no branch for it.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {

        // Obtains the child view for the group_grid layout, passing the recycled view to getView;
        // that view is what this method returns.
        view = getView(R.layout.group_grid, view);

        switch (groupPosition) {
            case 0:
                aq.id(R.id.header).text("店务");

               // Types 3 and 5 build the same single-tile grid here, and its only tile, position
               // 0, passes code 6.
               if (groupType == 3) {

                   String[] text = {"预约"};
                   int[] images =  {R.drawable.icon_order};
                   ApplicationListAdapter listAdapter = new ApplicationListAdapter(context);
                   listAdapter.setListItemClickListener(new ApplicationListAdapter.OnMyListItemClickListener() {
                       @Override
                       public void setOnItemClick(View itemView, int position) {
                           if(position == 0) {
                               BaseHolderGroupListAdapter.setType(itemView, 6);
                           }
                           // Reads the outer clickListener field at tap time, so a later
                           // setOnClickListener call also reaches grids already built.
                           ApplicationGroupAdapter.this.clickListener.onClick(itemView);
                       }
                   });
                   setChildTexts(text, images, listAdapter);

                } else if (groupType == 0) {

                   // Four tiles map by position to codes 6, 13, 8 and 7; the final else means any
                   // position from 3 upward gets 7.
                   String[] text = {"预约","提醒设置","本月绩效分析","价目表"};
                   int[] images =  {R.drawable.icon_order, R.drawable.icon_notification, R.drawable.icon_employee_analyze, R.drawable.icon_product};
                   ApplicationListAdapter listAdapter = new ApplicationListAdapter(context);
                   listAdapter.setListItemClickListener(new ApplicationListAdapter.OnMyListItemClickListener() {
                       @Override
                       public void setOnItemClick(View itemView, int position) {
                           if(position == 0) {
                               BaseHolderGroupListAdapter.setType(itemView, 6);
                           } else if(position == 1) {
                               BaseHolderGroupListAdapter.setType(itemView, 13);
                           } else if(position == 2) {
                               BaseHolderGroupListAdapter.setType(itemView, 8);
                           } else {
                               BaseHolderGroupListAdapter.setType(itemView, 7);
                           }
                           ApplicationGroupAdapter.this.clickListener.onClick(itemView);
                       }
                   });
                   setChildTexts(text, images, listAdapter);


               } else if (groupType ==  5) {

                   String[] text = {"预约"};
                   int[] images =  {R.drawable.icon_order};
                   ApplicationListAdapter listAdapter = new ApplicationListAdapter(context);
                   listAdapter.setListItemClickListener(new ApplicationListAdapter.OnMyListItemClickListener() {
                       @Override
                       public void setOnItemClick(View itemView, int position) {
                           if(position == 0) {
                               BaseHolderGroupListAdapter.setType(itemView, 6);
                           }
                           ApplicationGroupAdapter.this.clickListener.onClick(itemView);
                       }
                   });
                   setChildTexts(text, images, listAdapter);

               } else if (groupType ==  4) {

                   // Two tiles: position 0 passes code 11 and every other position code 12.
                   String[] text = {"今日业绩分析", "今日收银记录"};
                   int[] images =  {R.drawable.icon_employee_analyze, R.drawable.btn_add_account};
                   ApplicationListAdapter listAdapter = new ApplicationListAdapter(context);
                   listAdapter.setListItemClickListener(new ApplicationListAdapter.OnMyListItemClickListener() {
                       @Override
                       public void setOnItemClick(View itemView, int position) {
                           if(position == 0) {
                               BaseHolderGroupListAdapter.setType(itemView, 11);
                           } else {
                               BaseHolderGroupListAdapter.setType(itemView, 12);
                           }
                           ApplicationGroupAdapter.this.clickListener.onClick(itemView);
                       }
                   });
                   setChildTexts(text, images, listAdapter);

               }

                break;
            case 1:
                aq.id(R.id.header).text("拓客");

                // All four supported types share this three-tile grid, which passes codes 14, 15
                // and, for position 2 and beyond, 20.
                if (groupType == 3 || groupType == 4 || groupType == 0 || groupType == 5) {
                    String[] text = {"红包拓客", "热文广告", "限时优惠"};
                    int[] images = {R.drawable.icon_redbag, R.drawable.icon_infor, R.drawable.icon_discout};
                    ApplicationListAdapter listAdapter = new ApplicationListAdapter(context);
                    listAdapter.setListItemClickListener(new ApplicationListAdapter.OnMyListItemClickListener() {
                        @Override
                        public void setOnItemClick(View itemView, int position) {
                            if(position == 0) {
                                BaseHolderGroupListAdapter.setType(itemView, 14);
                            } else if(position == 1) {
                                BaseHolderGroupListAdapter.setType(itemView, 15);
                            } else {
                                BaseHolderGroupListAdapter.setType(itemView, 20);
                            }
                            ApplicationGroupAdapter.this.clickListener.onClick(itemView);
                        }
                    });
                    setChildTexts(text, images, listAdapter);
                }

                break;

            case 2:
                aq.id(R.id.header).text("诊断");

                // Types 5 and 3 show the same four labels and icons and differ only at position 0,
                // code 11 for type 5 and 19 for type 3; positions 1 to 3 pass 9, 4 and 5 in both.
                if (groupType == 5) {

                    String[] text = {"业绩分析", "店面分析","档案分析", "员工绩效分析"};
                    int[] images =  {R.drawable.icon_employee_analyze, R.drawable.icon_shop_analyze, R.drawable.icon_customer_analyze, R.drawable.icon_emplopyee_performance};
                    ApplicationListAdapter listAdapter = new ApplicationListAdapter(context);
                    listAdapter.setListItemClickListener(new ApplicationListAdapter.OnMyListItemClickListener() {
                        @Override
                        public void setOnItemClick(View itemView, int position) {
                            if(position == 0) {
                                BaseHolderGroupListAdapter.setType(itemView, 11);
                            } else if(position == 1) {
                                BaseHolderGroupListAdapter.setType(itemView, 9);
                            } else if(position == 2) {
                                BaseHolderGroupListAdapter.setType(itemView, 4);
                            } else {
                                BaseHolderGroupListAdapter.setType(itemView, 5);
                            }
                            ApplicationGroupAdapter.this.clickListener.onClick(itemView);
                        }
                    });
                    setChildTexts(text, images, listAdapter);

                } else if (groupType == 3) {

                    String[] text = {"业绩分析", "店面分析","档案分析", "员工绩效分析"};
                    int[] images =  {R.drawable.icon_employee_analyze, R.drawable.icon_shop_analyze, R.drawable.icon_customer_analyze, R.drawable.icon_emplopyee_performance};
                    ApplicationListAdapter listAdapter = new ApplicationListAdapter(context);
                    listAdapter.setListItemClickListener(new ApplicationListAdapter.OnMyListItemClickListener() {
                        @Override
                        public void setOnItemClick(View itemView, int position) {
                            if(position == 0) {
                                BaseHolderGroupListAdapter.setType(itemView, 19);
                            } else if(position == 1) {
                                BaseHolderGroupListAdapter.setType(itemView, 9);
                            } else if(position == 2) {
                                BaseHolderGroupListAdapter.setType(itemView, 4);
                            } else {
                                BaseHolderGroupListAdapter.setType(itemView, 5);
                            }
                            ApplicationGroupAdapter.this.clickListener.onClick(itemView);
                        }
                    });
                    setChildTexts(text, images, listAdapter);

                } else if (groupType == 4) {

                    String[] text = {"档案初始化"};
                    int[] images =  {R.drawable.icon_init_customer};
                    ApplicationListAdapter listAdapter = new ApplicationListAdapter(context);
                    listAdapter.setListItemClickListener(new ApplicationListAdapter.OnMyListItemClickListener() {
                        @Override
                        public void setOnItemClick(View itemView, int position) {
                            // With a single tile, the handler passes code 10 without checking
                            // position.
                            BaseHolderGroupListAdapter.setType(itemView, 10);
                            ApplicationGroupAdapter.this.clickListener.onClick(itemView);
                        }
                    });
                    setChildTexts(text, images, listAdapter);

                }

                break;

            // getChildrenCount gives group 3 no child under any type, so this case is not reached
            // through the list and sets no header.
            case 3:

                break;
        }

        return view;

    }



}
