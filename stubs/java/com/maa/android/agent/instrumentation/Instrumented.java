// Stand-in for the APM agent's @Instrumented marker annotation (it marks classes the agent has instrumented).
package com.maa.android.agent.instrumentation;

public @interface Instrumented {
}
