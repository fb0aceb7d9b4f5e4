package com.dalvinix.pair.model.bean;

import com.dalvinix.core.model.common.JSONData;

/**
 * Reply of the IM token request; the first entry holds the token the IM client connects with.
 */
public class IMTokenEntity extends JSONData<IMTokenEntity.DataEntity> {

	public static class DataEntity {

		private String token;

		public String getToken() {
			return token;
		}
	}
}
