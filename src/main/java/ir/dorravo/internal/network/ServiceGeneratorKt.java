/*
 * Holds one HTTP client, built when the class loads, and an interceptor step that puts a
 * User-Agent header on each request passed through it. The header value is the system http.agent
 * property after filtering with ignoreNonAsciiChars, or a fixed fallback; intercept only forwards
 * its chain to that private step.
 */
package ir.dorravo.internal.network;

import ir.dorravo.internal.ExecutorsKt;
import ir.dorravo.internal.utils.InternalUtilsKt;

import v6.c0_2;
import v6.d0_2;
import v6.h0_2;
import v6.m_2;
import v6.n0_2;
import v6.w_2;

import w5.a_2;

import z6.e_2;

public final class ServiceGeneratorKt {

	static final d0_2 httpClient;

	static {
		c0_2 builder = new c0_2();
		// calls are dispatched on the shared IO executor
		builder.a = new m_2(ExecutorsKt.ioExecutor());
		builder.d.add(new a_2());
		httpClient = new d0_2(builder);
	}

	public static n0_2 intercept(e_2 chain) {
		return interceptWithUserAgent(chain);
	}

	// proceeds with the request after setting the User-Agent header
	private static final n0_2 interceptWithUserAgent(w_2 interceptorChain) {
		e_2 chain = (e_2) interceptorChain;
		h0_2 requestBuilder = chain.e.a();
		requestBuilder.c.d("User-Agent", getUserAgent());
		// The chain proceeds with the rebuilt request, so the header reaches the next stage rather
		// than the original request.
		return chain.a(requestBuilder.a());
	}

	private static final String getUserAgent() {
		String agent = System.getProperty("http.agent");
		String ignoreNonAsciiChars = agent == null ? null : InternalUtilsKt.ignoreNonAsciiChars(agent);
		// Falls back to Android-Agent when the property is unset or the filtered string is empty,
		// e.g. an unset http.agent gives null here and so the fallback.
		if (ignoreNonAsciiChars == null || ignoreNonAsciiChars.length() <= 0 || ignoreNonAsciiChars == null) {
			return "Android-Agent";
		}
		return ignoreNonAsciiChars;
	}
}
