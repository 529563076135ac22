package com.evranor.utils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class NetworkUtil {

	/** The entity's content as UTF-8 text; "" when it cannot be read. */
	public static String getHttpEntityToString(HttpEntity entity) {
		try {
			// UTF-8 is only the fallback: a charset named in the entity's Content-Type takes
			// precedence.
			return EntityUtils.toString(entity, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
