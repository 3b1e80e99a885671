/*
 * Parses the "beacons" JSON array into BeaconInfo objects and builds a BeaconContainer from them;
 * validate fails when that array never appeared.
 */
package unnamed;

import com.dorvofen.location.LocationException;
import com.dorvofen.location.MissingFieldException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import com.fasterxml.jackson.core.JsonToken;

public final class BeaconContainerBuilder extends JsonObjectParser{
	
	private List<BeaconInfo> beacons = null;
	
	@Override
	public void validate() throws MissingFieldException {
		if(this.beacons==null){
			throw new MissingFieldException("beacons field is missing");
		}
	}

	@Override
	public boolean parseField(String currentField, JsonReader in) throws LocationException, IOException {
		if("beacons".equals(currentField)){
			this.beacons = new ArrayList<BeaconInfo>();
			// Each element is parsed by a fresh BeaconInfoBuilder; an empty array leaves an empty
			// but non-null list, which still passes validate.
			while(in.nextToken() != JsonToken.END_ARRAY){
				BeaconInfo beaconInfo = (BeaconInfo) new BeaconInfoBuilder().parse(in);
				this.beacons.add(beaconInfo);
			}
			return true;
		}
		return false;
	}

	@Override
	public BeaconIdentifier build() throws LocationException {
		return new BeaconContainer(this.beacons);
	}
}
