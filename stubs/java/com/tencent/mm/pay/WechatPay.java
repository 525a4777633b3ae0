// Stand-in for WeChat pay: no billing service here, so a trade answers unpaid unless a test has set it paid.
package com.tencent.mm.pay;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WechatPay {

    private static final Set<String> paidTrades = new HashSet<>();
    /** The trade numbers sent to pay, in order. */
    public static final List<String> trades = new ArrayList<>();

    /** Called only by a test. */
    public static void setPaid(String tradeNo) {
        paidTrades.add(tradeNo);
    }

    /** Pays the trade; answers whether it is paid. */
    public static boolean pay(Context context, String tradeNo) {
        trades.add(tradeNo);
        return isPaid(tradeNo);
    }

    public static boolean isPaid(String tradeNo) {
        return paidTrades.contains(tradeNo);
    }
}
