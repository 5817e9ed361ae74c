/*
 * Holds an invited person's id, names, email, profile image and creation time, and the constructor
 * turns away null for each of the five strings. equals, hashCode and toString cover all six
 * fields. Only the id, first name and profile image have getters.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class Invited {

	private int id;
	private String firstName;
	private String lastName;
	private String email;
	private String profileImg;
	private String createdAt;

	public Invited(int id, String firstName, String lastName, String email, String profileImg, String createdAt) {
		// Each check throws, naming the parameter, when its argument is null, so every string
		// field is non-null once built; hashCode depends on this.
		Intrinsics.checkNotNullParameter(firstName, "firstName");
		Intrinsics.checkNotNullParameter(lastName, "lastName");
		Intrinsics.checkNotNullParameter(email, "email");
		Intrinsics.checkNotNullParameter(profileImg, "profileImg");
		Intrinsics.checkNotNullParameter(createdAt, "createdAt");
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.profileImg = profileImg;
		this.createdAt = createdAt;
	}

	public final String getFirstName() {
		return this.firstName;
	}

	public final int getId() {
		return this.id;
	}

	public final String getProfileImg() {
		return this.profileImg;
	}

	public boolean equals(Object object) {
		if(this == object) {
			return true;
		} else if(!(object instanceof Invited)) {
			return false;
		} else {
			Invited other = (Invited)object;
			// Compares the id first and then each string in declaration order; Intrinsics.areEqual
			// counts two nulls as equal, and the first mismatch returns false.
			if(this.id != other.id) {
				return false;
			} else if(!Intrinsics.areEqual(this.firstName, other.firstName)) {
				return false;
			} else if(!Intrinsics.areEqual(this.lastName, other.lastName)) {
				return false;
			} else if(!Intrinsics.areEqual(this.email, other.email)) {
				return false;
			} else if(!Intrinsics.areEqual(this.profileImg, other.profileImg)) {
				return false;
			} else {
				return Intrinsics.areEqual(this.createdAt, other.createdAt);
			}
		}
	}

	public int hashCode() {
		// Folds the fields in declaration order as running*31 + next, wrapping on int overflow.
		// With id 1 and all five strings empty, each string adds 0 and the result is 31^5 =
		// 28629151.
		return ((((Integer.hashCode(this.id)*31 + this.firstName.hashCode())*31 + this.lastName.hashCode())*31 + this.email
			.hashCode())*31 + this.profileImg.hashCode())*31 + this.createdAt.hashCode();
	}

	public String toString() {
		// Gives text such as "Invited(id=3, firstName=Ann, ...)", with every field in declaration
		// order.
		StringBuilder builder = new StringBuilder();
		builder.append("Invited(id=");
		builder.append(this.id);
		builder.append(", firstName=");
		builder.append(this.firstName);
		builder.append(", lastName=");
		builder.append(this.lastName);
		builder.append(", email=");
		builder.append(this.email);
		builder.append(", profileImg=");
		builder.append(this.profileImg);
		builder.append(", createdAt=");
		builder.append(this.createdAt);
		builder.append(')');
		return builder.toString();
	}
}
