/*
 * Shows a set of card-brand images from a layout, each tagged with its CardType, and highlights
 * one brand by opacity. initViews runs in the constructor, so the tags are set before
 * activateByType or clear can be called. activateByType dims every badge to 0.2 alpha and restores
 * full alpha only on badges whose tag matches; clear puts every badge back to full alpha.
 */
package mobi.oblevex.app.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.CardType;

public class CardBadgesView extends FrameLayout {

    private List<ImageView> cards = new ArrayList<>();

    public CardBadgesView(Context context) {
        this(context, null, 0);
    }

    public CardBadgesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardBadgesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void clear() {
        for (ImageView imageView : cards) {
            imageView.setAlpha(1.0f);
        }
    }

    public void activateByType(CardType type) {
        for (ImageView card : cards) {
            // Enum values are compared by identity, so a null or unmatched type leaves every badge
            // dimmed.
            card.setAlpha(0.2f);
            CardType cardType = (CardType) card.getTag();
            if (type == cardType) {
                card.setAlpha(1.0f);
            }
        }
    }

    private void initViews() {
        // Inflating with this view as the root adds the layout's children here, so findViewById
        // can find the six badge ids, each of which must exist in the layout.
        inflate(getContext(), R.layout.card_badge_layout, this);
        ImageView visa = findViewById(R.id.visa);
        visa.setTag(CardType.VISA);
        cards.add(visa);
        ImageView mastercard = findViewById(R.id.mc);
        mastercard.setTag(CardType.MASTERCARD);
        cards.add(mastercard);
        ImageView amex = findViewById(R.id.amex);
        amex.setTag(CardType.AMEX);
        cards.add(amex);
        ImageView diners = findViewById(R.id.diners);
        diners.setTag(CardType.DINERS_CLUB);
        cards.add(diners);
        ImageView jcb = findViewById(R.id.jcb);
        jcb.setTag(CardType.JCB);
        cards.add(jcb);
        ImageView discover = findViewById(R.id.discover);
        discover.setTag(CardType.DISCOVER);
        cards.add(discover);
    }
}
