/*
 * Mutable holder pairing an integer amount with a selected flag. The constructors default to
 * amount 0 and not selected, and toString renders only the amount.
 */
package printer;

public class Quantity {
    private int amount;
    private boolean selected;

    public Quantity() {
        this(0, false);
    }

    public Quantity(int amount) {
        this.amount = amount;
        this.selected = false;
    }

    public Quantity(int amount, boolean selected) {
        this.amount = amount;
        this.selected = selected;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * The selected flag does not appear in the text, so two objects with equal amounts display the
     * same.
     */
    @Override
    public String toString() {
        return Integer.toString(getAmount());
    }
}
