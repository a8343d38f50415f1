/*
 * Holds one stored audio clip and converts it to and from the byte form kept in the record store.
 * toBytes writes title, type, a boolean flag, the data length and then the data bytes; fromBytes
 * reads the same fields in the same order, so the two must change together.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AudioRecord {

	public byte[] data;
	
	private String title, type;
	private boolean flag = false;
	private int length;
	
	public AudioRecord () {
	}


	public AudioRecord (final byte[] data, String title, String type) {

		this.data = data;
		// The length comes from the array, so the length written out matches the data given here.
		this.length = this.data.length;
		this.title = title;
		this.type = type;
		this.flag = false;

    }


	public final String getTitle () {

		if (title != null)
			return title;

		return "";

	}


	public final String getType () {

		if (type != null)
			return type;

		return "";

	}


	public final void fromBytes (byte[] binaryRecord) throws IOException {

        ByteArrayInputStream b = new ByteArrayInputStream(binaryRecord);
        DataInputStream d = new DataInputStream(b);
        
        readFields(d);
        d.close();

	}


	public final byte[] toBytes () throws IOException {

		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

		DataOutputStream dataStream = new DataOutputStream(byteStream);
		writeFields(dataStream);
		dataStream.close();

		return byteStream.toByteArray();

	}


	private void readFields (final DataInputStream d) throws IOException {

        title = d.readUTF();
        type = d.readUTF();
        flag = d.readBoolean();
        length = d.readInt();
        // The number of bytes read back is set by the stored length field, not by the size of the
        // record.
        data = new byte[length];
        d.read(data, 0, length);

	}


	private void writeFields (final DataOutputStream d) throws IOException {

		// Writing through the getters stores a null title or type as an empty string.
		d.writeUTF(getTitle());
        d.writeUTF(getType());
        d.writeBoolean(flag);
        d.writeInt(length);
        d.write(data, 0, length);

	}

}
