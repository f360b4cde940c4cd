/*
 * TextView that turns fixed keyword phrases in its text into colored tappable links, each opening
 * an app screen. Every setText call runs the text through convertClickTag once per keyword,
 * wrapping each occurrence in a HightLightSpan. onTouchEvent maps the touch point to a character
 * offset and, on ACTION_UP, invokes the span found there. The span's onClick picks the target
 * screen by which keyword its stored text contains.
 */
package com.bridevo.base.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bridevo.base.R;
import com.bridevo.base.activity.AccountActivity;
import com.bridevo.base.activity.CertificationPhoneActivity;
import com.bridevo.base.activity.ExtendBaseActivity;
import com.bridevo.base.activity.MeImageActivity;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.PublishConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class ClickableTextView  extends TextView {
    public ClickableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableTextView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    /**
     * Each pass wraps its input in a new SpannableString, which copies spans from a Spanned
     * source, so spans added by earlier passes survive later ones. Overriding this two-argument
     * form also covers the setText(CharSequence) overloads, since TextView routes them here.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        Spanned spanned = convertClickTag(text, HightLightSpan.TAG_UPLOAD_IMAGE);
        spanned = convertClickTag(spanned, HightLightSpan.TAG_EDIT_PROFILE);
        spanned = convertClickTag(spanned, HightLightSpan.TAG_ACCOUNT);
        spanned = convertClickTag(spanned, HightLightSpan.TAG_PHONE);
        super.setText(spanned, type);
    }

    /**
     * The keyword is compiled as a regular expression; the tag constants contain no regex
     * metacharacters, so each matches literally. Every non-overlapping occurrence gets its own
     * span holding the matched text, so text containing the account phrase twice gets two spans.
     */
    private Spanned convertClickTag(CharSequence text,String matcherText){
        SpannableString spannable = new SpannableString(text);
        Pattern pattern = Pattern.compile(matcherText);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            spannable.setSpan(new HightLightSpan(matcher.group(0)),
                    matcher.start(),
                    matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getText() is copied into a fresh SpannableString so span lookup works on it as a
        // Spannable; when no span is under the touch, the normal TextView handling runs.
        return detectClickableArea(this, new SpannableString(getText()), event) || super.onTouchEvent(event);
    }

    /**
     * Returns true for ACTION_DOWN and ACTION_UP over a span so the view keeps the gesture, but
     * the click fires only on ACTION_UP. Other actions such as MOVE or CANCEL return false and
     * fall through to the TextView.
     */
    public boolean detectClickableArea(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            try {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Turns view coordinates into layout coordinates by removing padding and adding
                // scroll; a touch at x=50 with 16 total left padding and no scroll maps to x=34.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // An empty range at off returns spans touching that offset; if several overlap,
                // only the first one is clicked.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length == 0)
                    return false;

                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                }
                return true;

            } catch (Exception e) {
            }
        }
        // Reached for other actions and when the lookup throws, for example if getLayout() returns
        // null before the first layout pass.
        return false;
    }
    /**
     * Not static, so it uses the outer view's getContext() for the link color and for starting
     * activities.
     */
    private class HightLightSpan extends ClickableSpan{
        public static final String TAG_ACCOUNT = "设置帐号";
        public static final String TAG_ACCOUNT_KEY = "设置帐号";
        public static final String TAG_EDIT_PROFILE = "完善资料";
        public static final String TAG_EDIT_PROFILE_KEY = "完善资料";
        public static final String TAG_UPLOAD_IMAGE = "上传头像";
        public static final String TAG_UPLOAD_IMAGE_KEY = "上传头像";
        public static final String TAG_PHONE = "验证手机";
        public static final String TAG_PHONE_KEY = "验证手机";
        private String tag;
        public HightLightSpan(String tag){
            this.tag=tag;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getContext().getResources().getColor(R.color.global_primary_color));
            ds.setUnderlineText(false); //去除下划线
        }
        @Override
        public void onClick(View widget) {
            if(!TextUtils.isEmpty(tag)){
                if(tag.contains(TAG_UPLOAD_IMAGE)){
                    //跳转到上传头像也
                    if(PublishConfig.AVATAR_CLIP){
                        Intent intent  = new Intent(getContext(), MeImageActivity.class);
                        getContext().startActivity(intent);
                    }else  {
                        // This branch casts the context to ExtendBaseActivity, so the view must
                        // sit in such an activity; the picker's result goes to that activity under
                        // Config.INTENT_REQUEST_CODE_IMAGE, not to this view.
                        Intent intent = new Intent(getContext(), MultiImageSelectorActivity.class);
                        boolean showCamera = true;// 是否显示拍摄图片
                        intent.putExtra("show_camera", showCamera);
                        int selectMode = 0;// 选择模式
                        intent.putExtra("select_count_mode", selectMode);
                        ((ExtendBaseActivity) getContext()).startActivityForResult(intent, Config.INTENT_REQUEST_CODE_IMAGE);

                    }
                }else if(tag.contains(TAG_EDIT_PROFILE)){
                    // The edit screen is started by a class name read from a string resource,
                    // resolved within this app's package rather than through a class reference.
                    Intent intent = new Intent();
                    intent.setClassName(getContext().getPackageName(), getContext().getString(R.string.class_me_edit_activity));
                    getContext().startActivity(intent);
                }else if(tag.contains(TAG_ACCOUNT)){
                    Intent intent  = new Intent(getContext(), AccountActivity.class);
                    getContext().startActivity(intent);
                }else if(tag.contains(TAG_PHONE)){
                    Intent intent = new Intent(getContext(), CertificationPhoneActivity.class);
                    getContext().startActivity(intent);
                }
            }
        }
    }
}
