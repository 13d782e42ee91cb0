/* Stand-in (stubs/) for the blueware APM agent's TraceFieldInterface: an empty marker. */
package com.blueware.agent.android.api.v2;

public interface TraceFieldInterface {
}
