/*
 * Replacement for the chat SDK (com.easemob): a chat message. It is Parcelable (and not
 * Serializable, so Intent.putExtra picks one form); a parceled copy keeps every field and the body.
 */
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.UUID;

public class EMMessage implements Parcelable {

    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE
    }

    public enum Direct {
        SEND, RECEIVE
    }

    /** CREATE until sendMessage takes the message. */
    public enum Status {
        CREATE, INPROGRESS, SUCCESS, FAIL
    }

    public enum ChatType {
        Chat, GroupChat
    }

    public Status status = Status.CREATE;
    public Direct direct = Direct.SEND;
    public int progress;

    Type type;
    ChatType chatType = ChatType.Chat;
    String msgId = UUID.randomUUID().toString();
    String from;
    String to;
    long msgTime = System.currentTimeMillis();
    MessageBody body;
    HashMap<String, String> attributes = new HashMap<>();

    EMMessage(Type type) {
        this.type = type;
    }

    /** A new outgoing message from the logged-in account. */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.from = ChatService.local().name;
        return message;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    /** The recipient: a username, or a group id for a group chat. */
    public void setReceipt(String to) {
        this.to = to;
    }

    public Type getType() {
        return type;
    }

    public String getFrom() {
        return from;
    }

    /** The recipient: a username, or the group id for a group chat. */
    public String getTo() {
        return to;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getStringAttribute(String key) throws EaseMobException {
        String value = attributes.get(key);
        if (value == null) {
            throw new EaseMobException("attribute " + key + " not found");
        }
        return value;
    }

    /** The copy that lands in a recipient's conversation. */
    EMMessage received() {
        EMMessage copy = new EMMessage(type);
        copy.status = Status.SUCCESS;
        copy.direct = Direct.RECEIVE;
        copy.progress = progress;
        copy.chatType = chatType;
        copy.msgId = msgId;
        copy.from = from;
        copy.to = to;
        copy.msgTime = msgTime;
        copy.body = body;
        copy.attributes = attributes;
        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type.name());
        dest.writeString(status.name());
        dest.writeString(direct.name());
        dest.writeInt(progress);
        dest.writeString(chatType.name());
        dest.writeString(msgId);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeLong(msgTime);
        dest.writeSerializable(body);
        dest.writeSerializable(attributes);
    }

    @SuppressWarnings("unchecked")
    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            EMMessage message = new EMMessage(Type.valueOf(in.readString()));
            message.status = Status.valueOf(in.readString());
            message.direct = Direct.valueOf(in.readString());
            message.progress = in.readInt();
            message.chatType = ChatType.valueOf(in.readString());
            message.msgId = in.readString();
            message.from = in.readString();
            message.to = in.readString();
            message.msgTime = in.readLong();
            message.body = (MessageBody) in.readSerializable();
            message.attributes = (HashMap<String, String>) in.readSerializable();
            return message;
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
