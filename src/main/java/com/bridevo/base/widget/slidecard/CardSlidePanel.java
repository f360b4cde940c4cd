package com.bridevo.base.widget.slidecard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.f.a.b.d_2;
import com.jayfeng.lesscode.core.ac;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of cards, one CardDataItem each, of which the top one is shown with the next one
 * beneath it. Each card shows its users in a grid of three columns; tapping a user ticks it into
 * (or out of) the card's selectedUserList. The top card is swiped out to the left (type 0) or the
 * right (type 1), or sent out by clearToOut(type).
 */
public class CardSlidePanel extends FrameLayout {

    public interface CardSwitchListener {
        /** The card at index of the data list is now on top. */
        void onShow(int index);

        /** The card at index has left the stack; type 0 left, 1 right, else as given to clearToOut. */
        void onCardVanish(int index, int type);

        /** The top card itself (not one of its users) was tapped. */
        void onItemClick(View cardView, int index);
    }

    public static final int VANISH_TYPE_LEFT = 0;
    public static final int VANISH_TYPE_RIGHT = 1;

    private static final int COLUMNS = 3;
    private static final long VANISH_DURATION = 200L;
    private static final float BACK_CARD_SCALE = 0.94f;

    private List<CardDataItem> dataList = new ArrayList<>();
    /** Index in dataList of the top card; dataList.size() when the stack is empty. */
    private int isShowing = 0;
    private CardSwitchListener cardSwitchListener;

    private CardItemView topCard;
    private CardItemView backCard;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean animating;

    public CardSlidePanel(Context context) {
        this(context, null);
    }

    public CardSlidePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardSlidePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int margin = getResources().getDimensionPixelSize(R.dimen.discover_card_margin);
        backCard = new CardItemView(context);
        topCard = new CardItemView(context);
        LayoutParams backParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        backParams.setMargins(margin, margin, margin, margin);
        LayoutParams topParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        topParams.setMargins(margin, margin, margin, margin);
        addView(backCard, backParams);
        addView(topCard, topParams);
        backCard.setScaleX(BACK_CARD_SCALE);
        backCard.setScaleY(BACK_CARD_SCALE);
        topCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardSwitchListener != null && getVisibleCardCount() > 0) {
                    cardSwitchListener.onItemClick(v, isShowing);
                }
            }
        });
        bindCards();
    }

    public void setCardSwitchListener(CardSwitchListener cardSwitchListener) {
        this.cardSwitchListener = cardSwitchListener;
    }

    /**
     * Shows the cards of list. The panel keeps the list itself, so appendData adds to it. Given
     * the list it already holds, the stack goes on after the cards that have left it; given
     * another list, it starts from its first card.
     */
    public void fillData(List<CardDataItem> list) {
        if (list != dataList) {
            isShowing = 0;
        }
        dataList = list == null ? new ArrayList<CardDataItem>() : list;
        if (isShowing > dataList.size()) {
            isShowing = dataList.size();
        }
        bindCards();
        if (cardSwitchListener != null && isShowing < dataList.size()) {
            cardSwitchListener.onShow(isShowing);
        }
    }

    /** Adds cards at the end of the stack (and of the list given to fillData). */
    public void appendData(List<CardDataItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        dataList.addAll(list);
        bindCards();
    }

    /** Empties the stack: every card of the list counts as gone, and none is shown. */
    public void clear() {
        isShowing = dataList.size();
        bindCards();
    }

    /** The cards still in the stack, the top one included (also while it is leaving). */
    public int getVisibleCardCount() {
        return Math.max(0, dataList.size() - isShowing);
    }

    /** Sends the top card out of the stack; the listener gets onCardVanish(index, type). */
    public void clearToOut(int type) {
        vanish(type);
    }

    private void vanish(final int type) {
        if (animating || getVisibleCardCount() == 0) {
            return;
        }
        animating = true;
        final int index = isShowing;
        float distance = Math.max(getWidth(), 1) * 1.5f;
        topCard.animate()
                .translationX(type == VANISH_TYPE_RIGHT ? distance : -distance)
                .setDuration(VANISH_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        onVanished(index, type);
                    }
                })
                .start();
    }

    private void onVanished(int index, int type) {
        animating = false;
        topCard.setTranslationX(0);
        topCard.setRotation(0);
        if (cardSwitchListener != null) {
            cardSwitchListener.onCardVanish(index, type);
        }
        // clear() in the listener has already moved past every card
        if (isShowing == index) {
            isShowing = index + 1;
        }
        bindCards();
        if (cardSwitchListener != null && isShowing < dataList.size()) {
            cardSwitchListener.onShow(isShowing);
        }
    }

    private void bindCards() {
        int count = getVisibleCardCount();
        if (count > 0) {
            topCard.bind(dataList.get(isShowing));
            topCard.setVisibility(View.VISIBLE);
        } else {
            topCard.setVisibility(View.INVISIBLE);
        }
        if (count > 1) {
            backCard.bind(dataList.get(isShowing + 1));
            backCard.setVisibility(View.VISIBLE);
        } else {
            backCard.setVisibility(View.INVISIBLE);
        }
    }

    private boolean canDrag() {
        return !animating && getVisibleCardCount() > 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!dragging && canDrag() && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                }
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return canDrag();
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - downX;
                if (!dragging && canDrag() && Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    topCard.setTranslationX(dx);
                    topCard.setRotation(dx / Math.max(getWidth(), 1) * 10f);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float dx = ev.getX() - downX;
                if (dragging) {
                    dragging = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 4f) {
                        vanish(dx < 0 ? VANISH_TYPE_LEFT : VANISH_TYPE_RIGHT);
                    } else {
                        topCard.animate().translationX(0).rotation(0).setDuration(VANISH_DURATION).start();
                    }
                }
                return true;
            }
            default:
                return true;
        }
    }

    /**
     * One card: its users in rows of three, each with avatar, name and a tick when selected.
     */
    class CardItemView extends LinearLayout {

        CardItemView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setBackgroundResource(R.color.discover_card_bg);
            int padding = getResources().getDimensionPixelSize(R.dimen.discover_card_padding);
            setPadding(padding, padding, padding, padding);
        }

        void bind(final CardDataItem item) {
            removeAllViews();
            List<User> users = item.userList == null ? new ArrayList<User>() : item.userList;
            LinearLayout row = null;
            for (int i = 0; i < users.size(); i++) {
                if (i % COLUMNS == 0) {
                    row = new LinearLayout(getContext());
                    row.setOrientation(HORIZONTAL);
                    row.setWeightSum(COLUMNS);
                    addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                row.addView(userCell(item, users.get(i)),
                        new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
        }

        private View userCell(final CardDataItem item, final User user) {
            View cell = LayoutInflater.from(getContext()).inflate(R.layout.view_slide_card_user, this, false);
            ImageView avatar = (ImageView) ac.a(cell, R.id.card_user_img);
            TextView name = (TextView) ac.a(cell, R.id.card_user_name);
            final TextView tick = (TextView) ac.a(cell, R.id.card_user_tick);
            String imageUrl = WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage + user.getImg(),
                    Config.IMAGE_AVATAR_CHAT_WIDTH);
            d_2.a().a(imageUrl, avatar, Config.getAvatarImageOptions());
            name.setText(user.getUser_name());
            tick.setVisibility(isSelected(item, user) ? View.VISIBLE : View.GONE);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.selectedUserList == null) {
                        item.selectedUserList = new ArrayList<>();
                    }
                    if (isSelected(item, user)) {
                        item.selectedUserList.remove(user);
                        tick.setVisibility(View.GONE);
                    } else {
                        item.selectedUserList.add(user);
                        tick.setVisibility(View.VISIBLE);
                    }
                }
            });
            return cell;
        }

        private boolean isSelected(CardDataItem item, User user) {
            return item.selectedUserList != null && item.selectedUserList.contains(user);
        }
    }
}
