// Stand-in for the Alipay pay SDK: no billing service here, so an order answers unpaid unless a test has set paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PayTask {

    /** Set only by a test's own call. */
    public static boolean paid;
    /** The order infos paid for, in order. */
    public static final List<String> orders = new ArrayList<>();

    public PayTask(Activity activity) {
    }

    /** Pays the order; answers whether it is paid. */
    public boolean pay(String orderInfo) {
        orders.add(orderInfo);
        return paid;
    }
}
