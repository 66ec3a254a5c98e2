// Stand-in for the uni-app SDK, which no registry serves: the JS callback handed to a module method.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
	void invokeAndKeepAlive(Object data);
}
