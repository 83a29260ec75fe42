// Stand-in for net.neoforged.neoforge.attachment.IAttachmentHolder: something that carries data attachments.
package net.neoforged.neoforge.attachment;

public interface IAttachmentHolder {
    /** The attachment, made from the type's default the first time it is asked for. */
    <T> T getData(AttachmentType<T> type);

    boolean hasData(AttachmentType<?> type);

    <T> T setData(AttachmentType<T> type, T data);

    <T> T removeData(AttachmentType<T> type);
}
