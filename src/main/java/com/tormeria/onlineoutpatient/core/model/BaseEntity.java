/*
 * Holds five audit fields: id, creation time, update time, version and remark. It provides plain
 * accessors and value equality over all five fields. equals and hashCode read the fields through
 * the getters, so a subclass that overrides a getter changes what both compare.
 */
package com.tormeria.onlineoutpatient.core.model;

import java.io.Serializable;
import java.util.Date;

public class BaseEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String xId;
	private Date xCreateTime;
	private Date xUpdateTime;
	private Long xVersion;
	private String xRemark;

	public String getXId() {
		return this.xId;
	}

	public Date getXCreateTime() {
		return this.xCreateTime;
	}

	public Date getXUpdateTime() {
		return this.xUpdateTime;
	}

	public Long getXVersion() {
		return this.xVersion;
	}

	public String getXRemark() {
		return this.xRemark;
	}

	public void setXId(final String xId) {
		this.xId = xId;
	}

	public void setXCreateTime(final Date xCreateTime) {
		this.xCreateTime = xCreateTime;
	}

	public void setXUpdateTime(final Date xUpdateTime) {
		this.xUpdateTime = xUpdateTime;
	}

	public void setXVersion(final Long xVersion) {
		this.xVersion = xVersion;
	}

	public void setXRemark(final String xRemark) {
		this.xRemark = xRemark;
	}

	/**
	 * Returns true only when o is a BaseEntity whose canEqual accepts this object and all five
	 * fields match. Two nulls count as a match. The method returns false at the first field that
	 * differs.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		} else if (!(o instanceof BaseEntity)) {
			return false;
		} else {
			BaseEntity other = (BaseEntity) o;
			// Asking the other object's canEqual keeps equality symmetric when a subclass narrows
			// canEqual to its own type.
			if (!other.canEqual(this)) {
				return false;
			} else {
				// A match breaks out of the labeled block and skips the trailing return false. A
				// null id equals only another null id.
				xIdMatches: {
					Object this$xId = this.getXId();
					Object other$xId = other.getXId();
					if (this$xId == null) {
						if (other$xId == null) {
							break xIdMatches;
						}
					} else if (this$xId.equals(other$xId)) {
						break xIdMatches;
					}

					return false;
				}

				Object this$xCreateTime = this.getXCreateTime();
				Object other$xCreateTime = other.getXCreateTime();
				if (this$xCreateTime == null) {
					if (other$xCreateTime != null) {
						return false;
					}
				} else if (!this$xCreateTime.equals(other$xCreateTime)) {
					return false;
				}

				xUpdateTimeMatches: {
					Object this$xUpdateTime = this.getXUpdateTime();
					Object other$xUpdateTime = other.getXUpdateTime();
					if (this$xUpdateTime == null) {
						if (other$xUpdateTime == null) {
							break xUpdateTimeMatches;
						}
					} else if (this$xUpdateTime.equals(other$xUpdateTime)) {
						break xUpdateTimeMatches;
					}

					return false;
				}

				Object this$xVersion = this.getXVersion();
				Object other$xVersion = other.getXVersion();
				if (this$xVersion == null) {
					if (other$xVersion != null) {
						return false;
					}
				} else if (!this$xVersion.equals(other$xVersion)) {
					return false;
				}

				Object this$xRemark = this.getXRemark();
				Object other$xRemark = other.getXRemark();
				if (this$xRemark == null) {
					if (other$xRemark != null) {
						return false;
					}
				} else if (!this$xRemark.equals(other$xRemark)) {
					return false;
				}

				return true;
			}
		}
	}

	/**
	 * A subclass that adds state can override this to reject plain BaseEntity instances, which
	 * makes equals false in both directions.
	 */
	protected boolean canEqual(final Object other) {
		return other instanceof BaseEntity;
	}

	/**
	 * Hashes the same five fields that equals compares, so equal objects get equal hashes. The
	 * result starts at 1, then for each field it is multiplied by 59 before that field's hash is
	 * added, with 43 used for null. With every field null, this gives 102, 6061, 357642, 21100921
	 * and then 1244954382. Larger hashes wrap silently in int arithmetic.
	 */
	@Override
	public int hashCode() {
		int PRIME = 59;
		int result = 1;
		Object $xId = this.getXId();
		result = result * PRIME + ($xId == null ? 43 : $xId.hashCode());
		Object $xCreateTime = this.getXCreateTime();
		result = result * PRIME + ($xCreateTime == null ? 43 : $xCreateTime.hashCode());
		Object $xUpdateTime = this.getXUpdateTime();
		result = result * PRIME + ($xUpdateTime == null ? 43 : $xUpdateTime.hashCode());
		Object $xVersion = this.getXVersion();
		result = result * PRIME + ($xVersion == null ? 43 : $xVersion.hashCode());
		Object $xRemark = this.getXRemark();
		result = result * PRIME + ($xRemark == null ? 43 : $xRemark.hashCode());
		return result;
	}

	/**
	 * Each field is concatenated through its toString, so a null field prints as null. Subclasses
	 * that inherit this method still print the BaseEntity name.
	 */
	@Override
	public String toString() {
		return "BaseEntity(xId=" + this.getXId() + ", xCreateTime=" + this.getXCreateTime() + ", xUpdateTime="
				+ this.getXUpdateTime() + ", xVersion=" + this.getXVersion() + ", xRemark=" + this.getXRemark() + ")";
	}
}
