/*
 * Loads the emoji asset list once into a singleton, then turns bracketed codes in text into image
 * spans. Each UTF-8 line of the "emoji" asset holds a file name and a code separated by a comma.
 * Parsing fills a code-to-name map, a list of the emojis whose drawable exists, and pages of 28
 * entries. getEmojis must run before text is converted, because it sets the bitmap size and fills
 * the code map. Scaled bitmaps are cached by resource id and shared by both conversion methods.
 */
package com.bridevo.base.widget.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;

import com.bridevo.base.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {

    private static EmojiManager emojiManager = null;
    /**
     * Emojis per page; each page gets one more slot, for the delete entry.
     */
    private static final int PAGE_SIZE = 27;
    private List<List<Emoji>> mGroups;
    private List<Emoji> mEmojis;
    /**
     * Maps each code from the asset to its drawable name, even when no drawable has that name;
     * conversion skips those later.
     */
    private HashMap<String, String> mFaceMap = new HashMap<>();
    /**
     * Holds scaled bitmaps keyed by drawable resource id; entries are added and never removed.
     */
    private HashMap<Integer, Bitmap> mBitmaps = new HashMap<Integer, Bitmap>();
    /**
     * Square edge in pixels, set from emoji_size on every getEmojis call. It is 0 until then, so
     * conversions need getEmojis to run first.
     */
    private static float FACE_SIZE;

    private EmojiManager() {
    }

    public static EmojiManager getInstance(){
        if(emojiManager == null){
            emojiManager = new EmojiManager();
            return emojiManager;
        }else{
            return emojiManager;
        }
    }

    /**
     * 加载分组表情数据
     * @param context
     * @return
     */
    public List<List<Emoji>> getEmojis(Context context){
        FACE_SIZE = context.getResources().getDimensionPixelSize(R.dimen.emoji_size);
        // Parsing runs only while no groups exist. A failed asset read leaves them null, so the
        // next call tries again. A parse that started leaves a list, possibly empty, and is not
        // repeated.
        if (emojiManager.getEmojiGroups() == null) {
            //加载原始文本内容
            List<String> emojisFile = emojiManager.getEmojiFile(context);
            //表情文件内容装载进mEmojis与mGroups
            emojiManager.parseData(emojisFile, context);
        }
        return emojiManager.getEmojiGroups();
    }

    /**
     * 读取分组表情assets文件夹
     * @param context
     * @return
     */
    public List<String> getEmojiFile(Context context){
        // Returns every line of the asset in order, or null if opening or reading fails;
        // try-with-resources closes both the reader and the stream.
        try {
            List<String> list = new ArrayList<String>();
            try (InputStream in = context.getResources().getAssets().open("emoji");
                 BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
                String str = null;
                while ((str = br.readLine()) != null) {
                    list.add(str);
                }
            }
            return list;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析表情文本内容
     * @param list
     * @param context
     */
    private void parseData(List<String> list, Context context){
        if (list == null) {
            return;
        }
        mEmojis = new ArrayList<>();
        mGroups = new ArrayList<>();
        try{
            for(String str : list) {
                // text[0] is a file name whose extension after the last dot is dropped, and
                // text[1] is the code. A line with no comma or no dot throws, and the catch below
                // then ends parsing with no pages built.
                String[] text = str.split(",");
                String fileName = text[0]
                        .substring(0, text[0].lastIndexOf("."));
                mFaceMap.put(text[1], fileName);
                int resID = context.getResources().getIdentifier(fileName,"drawable", context.getPackageName());

                // getIdentifier returns 0 when no drawable has that name, so such entries stay out
                // of the picker.
                if (resID != 0) {
                    Emoji emoji = new Emoji();
                    emoji.setId(resID);
                    emoji.setCharacter(text[1]);
                    emoji.setName(fileName);
                    mEmojis.add(emoji);
                }
            }
            // Page count rounds up with at least one page; e.g. 30 emojis give 2 pages, 27 give
            // 1 page, and 0 emojis give 1 page.
            int pageSize = Math.max(1, (mEmojis.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            for (int i = 0; i < pageSize; i++) {
                mGroups.add(getData(i));
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 将解析表情文本内容按照每9*3分组
     * @param page
     * @return
     */
    private List<Emoji> getData(int page){
        // Every page comes out with 28 entries: up to 27 emojis, blank Emoji objects for the rest,
        // then the delete entry. With 30 emojis, page 1 takes indexes 27 to 29 and adds 24 blanks
        // and the delete entry.
        int startIndex = page * PAGE_SIZE;
        int endIndex = startIndex + PAGE_SIZE;
        if (endIndex > mEmojis.size()) {
            endIndex = mEmojis.size();
        }
        List<Emoji> emojiList = new ArrayList<>();
        emojiList.addAll(mEmojis.subList(startIndex, endIndex));
        if (emojiList.size() < PAGE_SIZE) {
            for (int i = emojiList.size(); i < PAGE_SIZE; i++) {
                Emoji object = new Emoji();
                emojiList.add(object);
            }
        }
        if (emojiList.size() == PAGE_SIZE) {
            Emoji object = new Emoji();
            object.setId(R.drawable.emoji_del);
            emojiList.add(object);
        }
        return emojiList;
    }

    /**
     *
     *获取分组表情资源
     * @return
     */
    public List<List<Emoji>> getEmojiGroups(){
        return mGroups;
    }

    /**
     * 转换Emoji表情
     * @param context 上下文
     * @param imgId   表情图片ID
     * @param spannableString 字符串
     * @return
     */
    public SpannableString addFace(Context context, int imgId,
                                   String spannableString) {
        // Returns null for null or empty text; otherwise one span showing imgId covers the whole
        // text.
        if(TextUtils.isEmpty(spannableString)){
            return null;
        }

        Bitmap bitmap = mBitmaps.get(imgId);
        if(bitmap == null){
            bitmap = BitmapFactory.decodeResource(context.getResources(), imgId);
            bitmap = Bitmap.createScaledBitmap(bitmap, (int)FACE_SIZE, (int)FACE_SIZE, true);
            mBitmaps.put(imgId, bitmap);
        }
        EmojiImageSpan imageSpan = new EmojiImageSpan(context, bitmap);

        SpannableString spannable = new SpannableString(spannableString);

        spannable.setSpan(imageSpan, 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 替换字符串中的表情代码
     * @param context
     * @param str 字符串
     * @return
     */
    public SpannableString getExpressionString(Context context, String str) {
        SpannableString spannableString = new SpannableString(str);
        // Matches an opening bracket, one or more characters other than a closing bracket, then a
        // closing bracket.
        String zhengze = "\\[[^\\]]+\\]";
        Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
        // Errors are logged, and any spans already set stay in the returned string.
        try {
            dealExpression(context, spannableString, sinaPatten, 0);
        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage());
        }
        return spannableString;
    }

    /**
     * 替换字符串中的表情代码
     * @param context
     * @param spannableString
     * @param patten
     * @param start
     */
    private void dealExpression(Context context,
                                SpannableString spannableString, Pattern patten, int start){

        // Each call sets at most one span: on the first known code starting at or after start. It
        // then recurses from that code's end with a new matcher. For "a[x]b[y]" with both codes
        // known, the first call covers 1 to 4. The second call skips [x], covers 5 to 8, and stops
        // because 8 is the length.
        Matcher matcher = patten.matcher(spannableString);

        while(matcher.find()){
            String key = matcher.group();
            if (matcher.start() < start) {
                continue;
            }
            String imgName = mFaceMap.get(key);
            // Unknown codes, and codes whose drawable is missing, stay as plain text.
            if(TextUtils.isEmpty(imgName)){
                continue;
            }

            int resourceId = context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());

            if (resourceId == 0) {
                continue;
            }
            Bitmap bitmap = mBitmaps.get(resourceId);
            if(bitmap == null){
                bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
                bitmap = Bitmap.createScaledBitmap(bitmap, (int)FACE_SIZE, (int)FACE_SIZE, true);
                mBitmaps.put(resourceId, bitmap);
            }

            EmojiImageSpan imageSpan = new EmojiImageSpan(context, bitmap);

            int end = matcher.start() + key.length();
            spannableString.setSpan(imageSpan, matcher.start(), end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (end < spannableString.length()) {
                dealExpression(context, spannableString, patten, end);
            }
            // The recursive call has already handled the rest of the string, so this matcher
            // stops.
            break;
        }
    }
}
