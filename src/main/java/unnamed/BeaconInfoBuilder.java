/*
 * Reads one beacon object field by field, handing the ID to BeaconIdBuilder and the position to
 * FloorPoint.parse, then builds a BeaconInfo from them.
 */
package unnamed;

import com.dorvofen.location.LocationException;
import com.dorvofen.location.MissingFieldException;

import java.io.IOException;

public final class BeaconInfoBuilder extends JsonObjectParser{

	private BeaconId beaconId = null;
	private FloorPoint position = null;
	
	@Override
	public void validate() throws MissingFieldException  {
		//beaconId is optional
		if(this.position == null){
			throw new MissingFieldException("position field is missing");
		}
	}

	@Override
	public boolean parseField(String currentField, JsonReader in) throws LocationException, IOException {
		if("beaconId".equals(currentField)){
			this.beaconId = (BeaconId) new BeaconIdBuilder().parse(in);
		}else if("position".equals(currentField)){
			this.position = FloorPoint.parse(in);
		}else{
			// False marks the field as not handled by this builder.
			return false;
		}
		return true;
	}

	@Override
	public BeaconIdentifier build() {
		// beaconId may still be null here, since validate only requires the position.
		return new BeaconInfo(this.beaconId, this.position);
	}
}
