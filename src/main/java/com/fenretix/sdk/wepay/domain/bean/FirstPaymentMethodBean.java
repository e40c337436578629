/*
 * Holds a primary card together with a list of cards, as a plain bean with getters, setters and
 * two constructors.
 */
package com.fenretix.sdk.wepay.domain.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FirstPaymentMethodBean {

    private CardBean card;

    private List<CardBean> list;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FirstPaymentMethodBean)) {
            return false;
        }
        FirstPaymentMethodBean that = (FirstPaymentMethodBean) o;
        // Equality, and hashCode below, compare only card, so two beans with the same card but
        // different lists are equal.
        return Objects.equals(card, that.card);
    }

    public CardBean getCard() {
        return card;
    }

    public List<CardBean> getList() {
        // A missing list yields a new empty ArrayList on each call, so adding to the returned list
        // stores nothing in the bean.
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    public int hashCode() {
        return Objects.hash(card);
    }

    public void setCard(CardBean card) {
        this.card = card;
    }

    public void setList(List<CardBean> list) {
        this.list = list;
    }


    public FirstPaymentMethodBean() {
    }

    public FirstPaymentMethodBean(CardBean card, List<CardBean> list) {
        this.card = card;
        this.list = list;
    }
}
