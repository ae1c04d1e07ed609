/*
 * Holds an immutable, Parcelable snapshot of an attachment's metadata, built from an
 * AttachmentItem, from a parsed StructuredObject, or from a Parcel. verify and download pass
 * remote calls through a Session, built by a GridCallFactory and keyed by sheetId and id. download
 * writes the returned stream to a cache file and can also copy it to a second path. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order.
 */
package com.cytefen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cytefen.android.model.remote.requests.DownloadAttachmentCall;
import com.cytefen.android.model.remote.requests.GetAttachmentInfoCall;
import com.cytefen.android.model.remote.requests.GetAttachmentInfoResponseProcessor;
import com.cytefen.android.util.FileUtil;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.async.CallbackFuture;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class AttachmentInfo implements Parcelable {

    /**
     * Handles a download stream by saving it to the cache path and, when a destination is given,
     * copying the saved file there; it produces no result value.
     */
    private static final class DownloadResponseProcessor implements DownloadAttachmentCall.ResponseProcessor<Void> {
        private final String m_cachePath;
        private final String m_destPath;

        DownloadResponseProcessor(String cachePath, String destPath) {
            m_cachePath = cachePath;
            m_destPath = destPath;
        }

        @Override
        public Void getResult() {
            return null;
        }

        @Override
        public void processResult(InputStream in) throws IOException {
            File outputFile = new File(m_cachePath);
            File parentDir = outputFile.getParentFile();
            // mkdirs returns false when the directory already exists, so isDirectory is what tells
            // an existing directory apart from a failure.
            if (!parentDir.mkdirs() && !parentDir.isDirectory()) {
                throw new IOException("unable to create directory " + parentDir);
            }

            // The cache file is written first and the copy is taken from it, so nothing is
            // exported unless saving has succeeded.
            FileUtil.saveAtomically(in, outputFile);

            if (m_destPath != null) {
                File exportFile = new File(m_destPath);
                parentDir = exportFile.getParentFile();
                if (!parentDir.mkdirs() && !parentDir.isDirectory()) {
                    throw new IOException("unable to create directory " + parentDir);
                }

                FileUtil.copy(outputFile, exportFile);
            }
        }
    }

    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Creator<AttachmentInfo> CREATOR = new Creator<AttachmentInfo>() {
        @Override
        public AttachmentInfo createFromParcel(Parcel in) {
            return new AttachmentInfo(in);
        }

        @Override
        public AttachmentInfo[] newArray(int size) {
            return new AttachmentInfo[size];
        }
    };

    public final long id;

    public final long sheetId;

    public final String name;

    public final String type;

    public final String subType;

    public final String mimeType;

    public final String url;

    /**
     * This is 0 when the source omits sizeInKb or when the object is built from an AttachmentItem.
     */
    public final long sizeInKb;

    public final String createdByEmail;

    public final String createdByName;

    /**
     * An AttachmentItem does not carry size or creator fields, so they are set to 0 and null.
     */
    AttachmentInfo(AttachmentItem attachment) {
        id = attachment.getId();

        sheetId = attachment.getSheetId();
        name = attachment.getName();
        type = attachment.getType();
        subType = attachment.getSubType();
        mimeType = attachment.getMimeType();
        url = attachment.getUrl();
        sizeInKb = 0L;
        createdByEmail = null;
        createdByName = null;
    }

    /**
     * token locates the attachment's map inside source; sheetId comes from the caller rather than
     * from the map. id, name and attachmentType are parsed without defaults, while subType,
     * mimeType and url default to null and sizeInKb defaults to 0.
     */
    public AttachmentInfo(StructuredObject source, long token, long sheetId) throws IOException {
        id = JsonUtil.parseLongValue("id", source, source.getMapFieldValueToken(token, "id"));

        this.sheetId = sheetId;
        name = JsonUtil.parseStringValue("name", source, source.getMapFieldValueToken(token, "name"));
        type = JsonUtil.parseStringValue("attachmentType", source, source.getMapFieldValueToken(token, "attachmentType"));
        subType = JsonUtil.parseStringValue("attachmentSubType", source, source.getMapFieldValueToken(token, "attachmentSubType"), null);
        mimeType = JsonUtil.parseStringValue("mimeType", source, source.getMapFieldValueToken(token, "mimeType"), null);
        url = JsonUtil.parseStringValue("url", source, source.getMapFieldValueToken(token, "url"), null);
        sizeInKb = JsonUtil.parseLongValue("sizeInKb", source, source.getMapFieldValueToken(token, "sizeInKb"), 0L);

        long createdByToken = source.getMapFieldValueToken(token, "createdBy");
        // A token of 0 is treated as meaning the createdBy map is absent, which leaves both
        // creator fields null.
        if (createdByToken != 0) {
            createdByEmail = JsonUtil.parseStringValue("email", source, source.getMapFieldValueToken(createdByToken, "email"), null);
            createdByName = JsonUtil.parseStringValue("name", source, source.getMapFieldValueToken(createdByToken, "name"), null);
        } else {
            createdByEmail = null;
            createdByName = null;
        }
    }

    /**
     * Reads the fields in exactly the order that writeToParcel writes them; any change to one side
     * must be made to the other.
     */
    AttachmentInfo(Parcel in) {
        id = in.readLong();
        sheetId = in.readLong();
        name = in.readString();
        type = in.readString();
        subType = in.readString();
        mimeType = in.readString();
        url = in.readString();
        sizeInKb = in.readLong();
        createdByEmail = in.readString();
        createdByName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The response processor discards the returned info, so the future only signals whether the
     * remote lookup succeeded.
     */
    public synchronized CallbackFuture<?> verify(Session session, GridCallFactory gridCallFactory) {
        return session.remoteExecute(gridCallFactory.createGetAttachmentInfoCall(session.getCallContext(), sheetId, id,
                new GetAttachmentInfoResponseProcessor<Void>() {
                    @Override
                    public void setInfo(StructuredObject source, long token) throws IOException {
                    }

                    @Override
                    public Void getResult() {
                        return null;
                    }
                }
        ));
    }

    /**
     * destPath becomes the processor's cache file, and exportPath, which may be null, becomes its
     * optional copy target.
     */
    public synchronized CallbackFuture<?> download(Session session, String destPath, String exportPath, GridCallFactory gridCallFactory) {
        return session.remoteExecute(gridCallFactory.createDownloadAttachmentCall(session.getCallContext(), sheetId, id, new DownloadResponseProcessor(destPath, exportPath)));
    }

    /**
     * Field order must stay in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(sheetId);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(subType);
        dest.writeString(mimeType);
        dest.writeString(url);
        dest.writeLong(sizeInKb);
        dest.writeString(createdByEmail);
        dest.writeString(createdByName);
    }
}
