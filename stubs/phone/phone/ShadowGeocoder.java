// Stand-in for the phone's geocoder (Robolectric's own shadow answers only what a test set
// beforehand): finds places by name and by position in places.csv (stubs/data; name, address
// line, locality, country, latitude, longitude).
package phone;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowGeocoder {

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	// A place matches when its row holds the name asked for, or the name asked for holds the
	// place's name ("Eiffel Tower, Paris").
	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
		String asked = locationName.trim().toLowerCase(Locale.ROOT);
		List<Address> found = new ArrayList<Address>();
		for (Address place : places()) {
			String name = place.getFeatureName().toLowerCase(Locale.ROOT);
			String row = (name + ", " + place.getAddressLine(0) + ", " + place.getLocality() + ", " + place.getCountryName()).toLowerCase(Locale.ROOT);
			if (found.size() < maxResults && (row.contains(asked) || asked.contains(name)))
				found.add(place);
		}
		return found;
	}

	// The nearest places first.
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		List<Address> places = places();
		places.sort(Comparator.comparingDouble(place -> {
			float[] metres = new float[1];
			Location.distanceBetween(latitude, longitude, place.getLatitude(), place.getLongitude(), metres);
			return metres[0];
		}));
		return places.subList(0, Math.min(maxResults, places.size()));
	}

	private static List<Address> places() throws IOException {
		List<Address> places = new ArrayList<Address>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				ShadowGeocoder.class.getResourceAsStream("/places.csv"), StandardCharsets.UTF_8))) {
			reader.readLine();
			for (String line; (line = reader.readLine()) != null; ) {
				String[] cells = line.split(",");
				if (cells.length < 6)
					continue;
				Address place = new Address(Locale.getDefault());
				place.setFeatureName(cells[0]);
				place.setAddressLine(0, cells[1]);
				place.setLocality(cells[2]);
				place.setCountryName(cells[3]);
				place.setLatitude(Double.parseDouble(cells[4]));
				place.setLongitude(Double.parseDouble(cells[5]));
				places.add(place);
			}
		}
		return places;
	}
}
