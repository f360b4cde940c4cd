/*
 * Lays out children left to right and wraps to a new row when the next child's width plus its
 * margins would pass the available width. It can also fill itself with tag TextViews built from a
 * list of strings. onMeasure adds up row widths and heights to size the layout, counting at most
 * linenum rows. onLayout regroups the children into rows in mAllViews and places them. The
 * initData overloads store the data, options and context, then append one TextView per string.
 * Selected tags are kept in selectdata and converted to and from a single '-'-joined string.
 */
package com.bridevo.base.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jayfeng.lesscode.core.j;
import com.bridevo.base.R;

import java.util.ArrayList;
import java.util.List;

public class ProfeilFlowLayout extends ViewGroup {
    private Context context;
    private List<String> data;//接受字符串类型的数据
    /**
     * Holds the tags currently selected. The four-argument initData replaces it with the parsed
     * tag string, and getSelectTag joins it back.
     */
    public List<String> selectdata=new ArrayList<String>();
    private boolean enable=true;
    /**
     * -1 keeps the TextView's default size, because createView applies only values above zero.
     */
    private int textSize=-1;
    /**
     * Largest number of rows that onMeasure counts. It is 1000 unless the five-argument initData
     * sets it.
     */
    private int linenum=1000;

    public ProfeilFlowLayout(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);

    }

    /**
     * onMeasure and onLayout cast every child's params to MarginLayoutParams, so these three
     * overrides make sure added children receive that type.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new ViewGroup.MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        //记录流式布局的宽度和高度
        int width = 0;
        int height = 0;

        //记录每一行的宽度和高度
        int lineWidth = 0;
        int lineHeight = 0;

        // Example with an available width of 100, linenum 2 and three children each 60 wide. The
        // second and third children both wrap, but only the second opens a counted row. Height
        // becomes the first two row heights, and width becomes 60.
        int cCount = getChildCount();
        // 行号,超出最大行数的子View不再计入宽高
        int iLineNum = 1;

        // 遍历每个子元素
        for (int index = 0; index < cCount; index++) {
            // Each measure pass overwrites the child's padding, so padding set on a child
            // elsewhere does not survive measuring.
            View child = getChildAt(index);
            //子view设定padding
            child.setPadding(j.a(6.0F) , j.a(3.0F),j.a(6.0F) , j.a(3.0F));

            // 测量子View的宽和高
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // 得到LayoutParams
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

            // 子View占据的宽度
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // 子View占据的高度
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            //换行时候
            if (lineWidth + childWidth > sizeWidth) {
                //行数加一,超出最大行数时保持当前记录不变
                iLineNum++;
                // Once the row count passes linenum, a wrapping child opens no new row and leaves
                // width, height and the row records unchanged. Later rows therefore add nothing to
                // the measured size.
                if(linenum>=iLineNum){
                    width = Math.max(width, Math.max(lineWidth, childWidth));// 取最大的
                    lineWidth = childWidth; // 重新开启新行，开始记录
                    //叠加行高
                    height += lineHeight;
                    lineHeight = childHeight;
                }
            } else {// 否则累加值lineWidth,lineHeight取最大高度
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            // 如果是最后一个，则将当前记录的最大宽度和当前lineWidth做一次比较
            if (index == cCount - 1) {
                // Runs only for the last child and adds the open row, which the loop never adds on
                // its own. With no children, the size stays 0 by 0.
                width = Math.max(width, lineWidth);
                //将最后一行高度添加
                height += lineHeight;
            }
        }
        // An EXACTLY spec keeps the given size; any other mode uses the computed content size.
        setMeasuredDimension((modeWidth == MeasureSpec.EXACTLY) ? sizeWidth : width,
                (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : height);
    }

    // 存储所有的View，按行记录
    private List<List<View>> mAllViews = new ArrayList<List<View>>();
    // 记录每一行的最大高度
    private List<Integer> mLineHeight = new ArrayList<Integer>();

    /**
     * Regroups children into rows using the same wrap test as onMeasure, but against the actual
     * width and without the linenum limit. It then places the rows top to bottom, starting at the
     * top left corner.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 清空数据，为了防止页面多次刷新，mAllViews中叠加，造成重复addview
        mAllViews.clear();
        mLineHeight.clear();

        int width = getWidth();

        int lineWidth = 0;
        int lineHeight = 0;
        // 存储每一行所有的childView
        List<View> lineViews = new ArrayList<View>();
        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child
                    .getLayoutParams();

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // 如果已经需要换行， 
            if (childWidth + lp.leftMargin + lp.rightMargin + lineWidth > width) 
            {
                // 记录这一行所有的View以及最大高度
                mLineHeight.add(lineHeight);
                // 将当前行的childView保存，然后开启新的ArrayList保存下一行的childView
                mAllViews.add(lineViews);
                lineWidth = 0; // 重置行宽
                // A fresh list is needed because the old one is now stored in mAllViews.
                lineViews = new ArrayList<View>();
            }
            /** 
             * 累加当前行的宽度和高度 
             */
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin
                    + lp.bottomMargin);
            lineViews.add(child);
        }
        // 记录最后一行
        mLineHeight.add(lineHeight);
        // The open row is stored after the loop, so mAllViews holds at least one row even when
        // there are no children.
        mAllViews.add(lineViews);

        int left = 0;
        int top = 0;

        //得到总行数 
        int lineNums = mAllViews.size();
        for (int i = 0; i < lineNums; i++) {
            //每一行所有View
            lineViews = mAllViews.get(i);
            //当前行的最大高度
            lineHeight = mLineHeight.get(i);
            // 遍历当前行所有的View
            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                // GONE children are not placed, but their widths were still counted in the row
                // grouping above.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child
                        .getLayoutParams();
                //计算childView的left,top,right,bottom 
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);
                // The next child in the row starts after this child's width and both of its
                // margins.
                left += child.getMeasuredWidth() + lp.rightMargin
                        + lp.leftMargin;
            }
            // Each row starts again at the left edge and moves down by the height recorded for it.
            left = 0;
            top += lineHeight;
        }

    }

    /**
     * Adds one centered TextView per string in data, on top of any children already present. It
     * needs context to be set first, and every initData sets it before calling here. A null data
     * adds nothing.
     */
    private void createView(){
        if(data!=null){
            for (String string : data) {
                TextView tv=new TextView(context);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(j.a(5.0F) , j.a(2.0F),j.a(5.0F) , j.a(2.0F));
                tv.setLayoutParams(params);
                tv.setText(string);
                if(textSize>0){
                    tv.setTextSize(textSize);
                }
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundResource(R.drawable.profile_item);
                this.addView(tv);
            }
        }
    }

    public void initData(List<String> _data,boolean _enable,Context _context){
        this.context=_context;
        this.data=_data;
        this.enable=_enable;
        createView();
    }
    /**
     * Also sets the text size and the row limit. If _data is null, the size printout throws; the
     * exception is caught and printed, and createView then adds nothing.
     */
    public void initData(List<String> _data,boolean _enable,int _textSize,int _linenum,Context _context){
        this.context=_context;
        this.data=_data;
        this.enable=_enable;
        this.textSize=_textSize;
        this.linenum=_linenum;
        try {
            System.out.println("dataSize:"+_data.size());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mAllViews.clear();
        mLineHeight.clear();
        createView();
    }

    ChildViewOnclick mChildViewOnclick;
    public void initData(List<String> _data,String tags,ChildViewOnclick mChildViewOnclick,Context _context){
        this.context=_context;
        this.data=_data;
        // Null or empty tags keep the previous selection. Otherwise the parsed tags replace it, so
        // "a-b" gives [a, b].
        if(tags!=null&&tags.length()>0){
            selectdata=stringsToArray(tags);
        }
        this.mChildViewOnclick=mChildViewOnclick;

        mAllViews.clear();
        mLineHeight.clear();
        createView();
    }

    /**
     * Splits on '-' and drops empty pieces, so "a--b" gives [a, b]. For null or empty input it
     * returns null, not an empty list.
     */
    public List<String> stringsToArray(String _tags){
        List<String> stringList = null;
        if(_tags!=null&&_tags.length()>0){
            String[] arraystr=_tags.split("-");
            stringList=new ArrayList<String>();
            for (String string : arraystr) {
                if(!TextUtils.isEmpty(string)){
                    stringList.add(string);
                }
            }
        }
        return stringList;
    }

    /**
     * Returns the selection joined with '-', or an empty string when nothing is selected.
     */
    public String getSelectTag(){
        if(selectdata.size()>0){
            return changeRightData(selectdata);
        }
        else{
            return "";
        }
    }

    /**
     * Reverses stringsToArray for pieces that contain no '-', so [a, b, c] gives "a-b-c". A null
     * list gives an empty string.
     */
    public String changeRightData(List<String> _tags){
        String result="";
        if(_tags!=null){
            StringBuffer buf = new StringBuffer();
            int size=_tags.size();
            for (int i = 0; i < size; i++) {
                if(i==0){
                    buf.append(_tags.get(i));
                }
                else{
                    buf.append("-"+_tags.get(i)+"");
                }
            }
            result=buf.toString();
        }
        return result;
    }

    /**
     * Returns the same list passed to the last initData, not a copy.
     */
    public List<String> getData() {
        return data;
    }

    public interface ChildViewOnclick{
        public void onClick();
    }
}
