/*
 * Handles SMS messages that are flagged as encrypted, on top of the plain SMS data access. Reads
 * go to the SMS provider with a forEncrypt query parameter. Each cursor row becomes a
 * PrivateSmsEntity that keeps the base SMS fields and adds the "encrypt" column. Entities are read
 * back with Jackson from a temp file named private_sms_items. After a batch insert, a second batch
 * sets encrypt=1 on each inserted row, so the flag is written only once the rows exist.
 */
package com.obtatec.dataghost.data.privatedata.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.IQueryCondition;
import com.obtatec.dataghost.data.privatedata.items.PrivateSmsEntity;
import com.obtatec.dataghost.data.systemdata.IEntity;
import com.obtatec.dataghost.data.systemdata.entity.SmsEntity;
import com.obtatec.dataghost.data.systemdata.impl.SmsDaoImpl;
import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.sdk.AmiDataStorage;
import com.obtatec.dataghost.util.CommonUtil;
import com.obtatec.dataghost.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PrivateSmsDaoImpl extends SmsDaoImpl {

	@Override
	protected Uri getReadContentUri() {
		// The forEncrypt=true parameter goes to the sms authority with every query that uses this
		// read URI.
		return Uri.parse("content://sms?forEncrypt=true");
	}

	@Override
	public int getCountByCondition(IQueryCondition condition) {
		int count = super.getCountByCondition(condition);
		LogUtil.d("private sms count = " + count);
		return super.getCountByCondition(condition);
	}

	@Override
	public DataType getDataType() {
		return DataType.PRIVATE_SMS;
	}

	@Override
	public Object getID() {
		return "private_sms";
	}

	@Override
	public IEntity buildEntity(Cursor cursor) {
		SmsEntity sms = (SmsEntity) super.buildEntity(cursor);
		PrivateSmsEntity privateSmsEntity = new PrivateSmsEntity(sms);
		// getColumnIndex gives -1 when the cursor has no "encrypt" column, and getInt(-1) then
		// throws, so the query's projection has to include that column.
		privateSmsEntity.setEncrypt(cursor.getInt(cursor.getColumnIndex("encrypt")));
		return privateSmsEntity;
	}

	@Override
	public String getFilePath() {
		String storageDir = AmiDataStorage.getRootStorage();
		StringBuffer sb = new StringBuffer();
		// The parts are joined with no separators added here, so the directory constants must
		// carry their own slashes; only "/private_sms_items" and the "." before the file type are
		// added.
		sb.append(storageDir).append(DataGhostApp.APP_ROOT_DIR).append(DataGhostApp.TEMP_DIR).append("/private_sms_items")
		        .append(".").append(DataGhostApp.TEMP_FILE_TYPE);
		return sb.toString();
	}

	@Override
	public List<IEntity> getEntityList(String content) throws Exception {
		ObjectMapper mapper = CommonUtil.getObjectMapper();
		// The TypeReference makes Jackson build PrivateSmsEntity objects rather than maps; the raw
		// List lets the result be returned as List<IEntity>.
		List list = mapper.readValue(content,
		        new TypeReference<List<PrivateSmsEntity>>() {
		        });
		// When CommonUtil.isEmpty reports the parsed list as empty, a fresh ArrayList is returned
		// in its place.
		return CommonUtil.isEmpty(list) ? new ArrayList<IEntity>() : list;
	}

	@Override
	public void handleBatchInsertResult(ContentProviderResult[] results) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// A single ContentValues holding encrypt=1 is shared by every update operation in the
		// batch.
		ContentValues values = new ContentValues();
		values.put("encrypt", 1);
		// Each result's uri points at one newly inserted row, so there is one update per inserted
		// row; an empty results array gives an empty batch.
		for (ContentProviderResult result : results) {
			ops.add(ContentProviderOperation
			        .newUpdate(result.uri).withValues(values)
			        .build());
		}
		// The updates go to the write URI's authority. A failure is only logged, which leaves the
		// inserted rows without the encrypt flag.
		String auth = getWriteContentUri().getAuthority();
		try {
			DataGhostApp.getConext().getContentResolver().applyBatch(auth, ops);
		} catch (Exception ex) {
			LogUtil.e(ex);
		}
	}

}
