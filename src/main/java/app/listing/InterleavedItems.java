/*
 * Holds products and promotions and presents them as one sequence in which a promotion takes every
 * eighth slot, starting at slot 0. When there are more promotion slots than promotions, the
 * promotions repeat in a cycle. setItems copies both inputs and treats null as empty.
 */
package app.listing;

import java.util.ArrayList;
import java.util.List;

class InterleavedItems {
    private final List products = new ArrayList();
    private final List promotions = new ArrayList();

    Object getItem(int position) {
        if (promotions.isEmpty()) {
            return products.get(position);
        }

        // With two promotions: slot 9 gives product 9 - 1 - 1 = 7, and slot 16 gives promotion (16
        // / 8) % 2 = 0.
        return position % 8 == 0
                ? promotions.get((position / 8) % promotions.size())
                : products.get(position - position / 8 - 1);
    }

    int getCount() {
        // For 20 products there are 20 + (20 + 6)/7 = 23 items, with promotions at 0, 8 and 16.
        // Without products one promotion is still shown.
        return products.size() + (promotions.isEmpty() ? 0 : Math.max(1, (products.size() + 6) / 7));
    }

    void setItems(List products, List promotions) {
        this.products.clear();
        if (products != null) {
            this.products.addAll(products);
        }

        this.promotions.clear();
        if (promotions != null) {
            this.promotions.addAll(promotions);
        }
    }
}
