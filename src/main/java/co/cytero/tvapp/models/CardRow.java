package co.cytero.tvapp.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled row of cards, as the browse and details screens build them before wrapping them in a
 * CardListRow.
 */
public class CardRow {

    private String mTitle;
    private List<Card> mCards = new ArrayList<>();

    public CardRow(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public List<Card> getCards() {
        // Returns the live list, not a copy: cards added to it change the row.
        return mCards;
    }

    public void setCards(List<Card> cards) {
        // Replaces the list; later changes to the list passed in show in the row.
        mCards = cards;
    }
}
