package vn.evrero.uismobie.model;

/**
 * A university campus: its university code, name, address and position. Latitude and longitude
 * are kept as the strings they are written in.
 */
public class ULocation {
	public String id;
	public String name;
	public String address;
	public Location location;

	public ULocation(String id, String name, String address, String lat, String lng) {
		this.id = id;
		this.name = name;
		this.address = address;
		this.location = new Location(lat, lng);
	}

	public static class Location {
		public String lat;
		public String lng;

		public Location(String lat, String lng) {
			this.lat = lat;
			this.lng = lng;
		}
	}
}
