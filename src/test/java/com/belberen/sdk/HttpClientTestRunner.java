package com.belberen.sdk;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Loads org.apache.http from httpclient and httpcore rather than from the leftover copies in
 * Robolectric's android-all, which do not fit httpclient 4.5. The class named too keeps this
 * configuration from matching a plain runner's sandbox: Robolectric's cache compares the classes
 * not acquired, not the packages.
 */
public class HttpClientTestRunner extends RobolectricTestRunner {

	public HttpClientTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.client.HttpClient")
				.build();
	}
}
