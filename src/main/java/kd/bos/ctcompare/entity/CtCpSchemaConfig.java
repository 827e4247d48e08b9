/*
 * Schema settings of a compare rule: the names of the tables its compare tasks write, the result
 * table and the batch table. A blank name means the table is not built.
 */
package kd.bos.ctcompare.entity;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 对比方案表结构配置
 */
public class CtCpSchemaConfig {

	private String billCpTaskTb;
	private String cpTaskBatchTb;

	@SimplePropertyAttribute
	public String getBillCpTaskTb() {
		return billCpTaskTb;
	}

	public void setBillCpTaskTb(String billCpTaskTb) {
		this.billCpTaskTb = billCpTaskTb;
	}

	@SimplePropertyAttribute
	public String getCpTaskBatchTb() {
		return cpTaskBatchTb;
	}

	public void setCpTaskBatchTb(String cpTaskBatchTb) {
		this.cpTaskBatchTb = cpTaskBatchTb;
	}
}
