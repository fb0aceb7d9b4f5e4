/*
 * Converts six message-related enums to and from JSON for Gson. On output it writes either the
 * constant's name() or its getValue(), and on input it hands the JSON text to that enum's parse
 * method. The output mode is fixed per instance by the constructor. Utils builds its shared Gson
 * with one instance in value mode when the class loads, and can rebuild it in name mode. The main
 * method round-trips each constant of five of the enums through a name-mode Gson and reports
 * mismatches.
 */
package com.dalvinix.core.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.MessagePromptType;
import com.dalvinix.core.model.im.MessageSendStatus;
import com.dalvinix.core.model.im.MessageStatus;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.model.im.PushType;

import java.lang.reflect.Type;

/**
 * A single instance can be registered for several enum types, because each method picks its branch
 * by comparing the given Type with each enum class.
 */
public class EnumSerializer implements JsonDeserializer<Object>,
		JsonSerializer<Object> {

	/**
	 * true writes name(), false writes getValue(). Deserialization ignores this flag and always
	 * goes through parse.
	 */
	private boolean mSerializeByName = false;

	public EnumSerializer(boolean serializeByName) {
		mSerializeByName = serializeByName;
	}

	/**
	 * Self-check: for each constant it compares the enum parsed from its bare name with the enum
	 * parsed back from its own serialized JSON, and prints output only when the two differ.
	 */
	public static void main(String[] args) {
		EnumSerializer serializer = new EnumSerializer(true);

		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(MessageContentType.class, serializer);
		builder.registerTypeAdapter(MessageType.class, serializer);
		builder.registerTypeAdapter(MessagePromptType.class, serializer);
		builder.registerTypeAdapter(MessageSendStatus.class, serializer);
		builder.registerTypeAdapter(MessageStatus.class, serializer);

		Gson gson = builder.create();

		System.out.println("MessageContentType  ");
		for (MessageContentType e : MessageContentType.values()) {
			MessageContentType e1 = gson.fromJson(e.name(),
					MessageContentType.class);
			String json = gson.toJson(e);
			MessageContentType e2 = gson.fromJson(json,
					MessageContentType.class);
			if (e1 != e2) {
				System.out.println(e1 == e2);
			}
		}

		System.out.println("MessageType  ");
		for (MessageType e : MessageType.values()) {
			MessageType e1 = gson.fromJson(e.name(),
					MessageType.class);
			String json = gson.toJson(e);
			MessageType e2 = gson.fromJson(json,
					MessageType.class);
			if (e1 != e2) {
				System.out.println(e1 == e2);
			}
		}

		System.out.println("MessagePromptType  ");
		for (MessagePromptType e : MessagePromptType.values()) {
			MessagePromptType e1 = gson.fromJson(e.name(),
					MessagePromptType.class);
			String json = gson.toJson(e);
			MessagePromptType e2 = gson.fromJson(json,
					MessagePromptType.class);
			if (e1 != e2) {
				System.out.println(e1 == e2);
			}
		}

		System.out.println("MessageSendStatus  ");
		for (MessageSendStatus e : MessageSendStatus.values()) {
			MessageSendStatus e1 = gson.fromJson(e.name(),
					MessageSendStatus.class);
			String json = gson.toJson(e);
			MessageSendStatus e2 = gson.fromJson(json,
					MessageSendStatus.class);
			// For this enum a mismatch prints the two values themselves rather than the comparison
			// result.
			if (e1 != e2) {
				System.out.println(e1 + "   " + e2);
			}
		}

		System.out.println("MessageType  ");
		for (MessageStatus e : MessageStatus.values()) {
			MessageStatus e1 = gson.fromJson(e.name(),
					MessageStatus.class);
			String json = gson.toJson(e);
			MessageStatus e2 = gson.fromJson(json,
					MessageStatus.class);
			if (e1 != e2) {
				System.out.println(e1 == e2);
			}
		}
	}

	/**
	 * Matching uses class identity, so only these exact enum classes are handled. getAsString
	 * takes a JSON string or number alike, so parse receives either a name or a numeric value as
	 * text.
	 */
	@Override
	public Object deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		if (typeOfT == MessageContentType.class) {
			return MessageContentType.parse(json.getAsString());
		} else if (typeOfT == MessagePromptType.class) {
			return MessagePromptType.parse(json.getAsString());
		} else if (typeOfT == MessageSendStatus.class) {
			return MessageSendStatus.parse(json.getAsString());
		} else if (typeOfT == MessageType.class) {
			return MessageType.parse(json.getAsString());
		} else if (typeOfT == MessageStatus.class) {
			return MessageStatus.parse(json.getAsString());
		} else if (typeOfT == PushType.class) {
			return PushType.parse(json.getAsString());
		} else {
			// An unlisted type yields null instead of an exception.
			return null;
		}
	}

	@Override
	public JsonElement serialize(Object src, Type typeOfSrc,
			JsonSerializationContext context) {

		// Both branches list the same six enums and differ only in what they write for each
		// constant.
		if (mSerializeByName) {
			if (typeOfSrc == MessageContentType.class) {
				return new JsonPrimitive(((MessageContentType) src).name());
			} else if (typeOfSrc == MessagePromptType.class) {
				return new JsonPrimitive(((MessagePromptType) src).name());
			} else if (typeOfSrc == MessageSendStatus.class) {
				return new JsonPrimitive(((MessageSendStatus) src).name());
			} else if (typeOfSrc == MessageType.class) {
				return new JsonPrimitive(((MessageType) src).name());
			} else if (typeOfSrc == MessageStatus.class) {
				return new JsonPrimitive(((MessageStatus) src).name());
			} else if (typeOfSrc == PushType.class) {
				return new JsonPrimitive(((PushType) src).name());
			} else {
				return null;
			}
		} else {
			// getValue() goes into a JsonPrimitive, so its Java type decides whether the JSON
			// output is a number or a string.
			if (typeOfSrc == MessageContentType.class) {
				return new JsonPrimitive(((MessageContentType) src).getValue());
			} else if (typeOfSrc == MessagePromptType.class) {
				return new JsonPrimitive(((MessagePromptType) src).getValue());
			} else if (typeOfSrc == MessageSendStatus.class) {
				return new JsonPrimitive(((MessageSendStatus) src).getValue());
			} else if (typeOfSrc == MessageType.class) {
				return new JsonPrimitive(((MessageType) src).getValue());
			} else if (typeOfSrc == MessageStatus.class) {
				return new JsonPrimitive(((MessageStatus) src).getValue());
			} else if (typeOfSrc == PushType.class) {
				return new JsonPrimitive(((PushType) src).getValue());
			} else {
				return null;
			}
		}

	}
}
