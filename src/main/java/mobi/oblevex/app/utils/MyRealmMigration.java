/*
 * Upgrades the stored Realm schema from an older version by editing three classes, ProductPrice,
 * ShippingAddress and DbImage, through the dynamic schema API. Each oldVersion branch holds the
 * complete set of changes from that version onward rather than chaining to the next branch. So
 * exactly one branch runs per migration, and newVersion is not read. A branch leaves a class
 * untouched when the schema does not contain it, and versions outside 1 to 6 change nothing.
 */
package mobi.oblevex.app.utils;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import java.util.Objects;

public class MyRealmMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        RealmSchema schema = realm.getSchema();

        // Version 1 needs the most work: ProductPrice's quantity_pricing changes type, and
        // ProductPrice gains the tier and pricing fields that later branches only partly add.
        if (oldVersion == 1) {

            if(schema != null){
                // schema.get returns null for a class that is absent from the file, so each class
                // is checked before it is edited, and the requireNonNull calls that follow only
                // restate that check.
                if (schema.get("ProductPrice") != null) {
                    // Dropping and re-adding quantity_pricing discards its stored values. Realm
                    // treats the boxed Integer type as a nullable column, unlike the int fields
                    // added next, which are required.
                    Objects.requireNonNull(schema.get("ProductPrice")).removeField("quantity_pricing");
                    Objects.requireNonNull(schema.get("ProductPrice")).addField("quantity_pricing", Integer.class);
                    Objects.requireNonNull(schema.get("ProductPrice")).addField("from_item", int.class);
                    Objects.requireNonNull(schema.get("ProductPrice")).addField("to_item", int.class);
                    Objects.requireNonNull(schema.get("ProductPrice")).addField("bundle_id", int.class);
                    Objects.requireNonNull(schema.get("ProductPrice")).addField("pricing_model", String.class);
                    Objects.requireNonNull(schema.get("ProductPrice")).addField("from_price", double.class);
                    Objects.requireNonNull(schema.get("ProductPrice")).addField("to_price", double.class);
                }

                // The three place fields are added as nullable String columns in every branch up
                // to version 4.
                if (schema.get("ShippingAddress") != null) {
                    Objects.requireNonNull(schema.get("ShippingAddress")).addField("placeId", String.class);
                    Objects.requireNonNull(schema.get("ShippingAddress")).addField("placeReadable", String.class);
                    Objects.requireNonNull(schema.get("ShippingAddress")).addField("placeUnit", String.class);
                }

                if(schema.get("DbImage") != null){
                    // Converts DbImage.id from a long to a String. The temporary column is filled
                    // per object with the decimal text of the old value, so id 42 becomes "42".
                    // This must happen before the old column is removed, and only after that
                    // removal can id_tmp take the freed name id.
                    Objects.requireNonNull(schema.get("DbImage"))
                            .addField("id_tmp", String.class)
                            .transform(obj -> obj.setString("id_tmp", String.valueOf(obj.getLong("id"))))
                            .removeField("id")
                            .renameField("id_tmp", "id");
                    Objects.requireNonNull(schema.get("DbImage")).removeField("id");
                }
            }

        } else if (oldVersion == 2) {

            if(schema != null){
                // From version 2, ProductPrice already has the item-range and bundle fields, so
                // only pricing_model and the two price bounds are added.
                if (schema.get("ProductPrice") != null) {
                    Objects.requireNonNull(schema.get("ProductPrice")).addField("pricing_model", String.class);
                    Objects.requireNonNull(schema.get("ProductPrice")).addField("from_price", double.class);
                    Objects.requireNonNull(schema.get("ProductPrice")).addField("to_price", double.class);
                }

                if (schema.get("ShippingAddress") != null) {
                    Objects.requireNonNull(schema.get("ShippingAddress")).addField("placeId", String.class);
                    Objects.requireNonNull(schema.get("ShippingAddress")).addField("placeReadable", String.class);
                    Objects.requireNonNull(schema.get("ShippingAddress")).addField("placeUnit", String.class);
                }

                if(schema.get("DbImage") != null){
                    Objects.requireNonNull(schema.get("DbImage"))
                            .addField("id_tmp", String.class)
                            .transform(obj -> obj.setString("id_tmp", String.valueOf(obj.getLong("id"))))
                            .removeField("id")
                            .renameField("id_tmp", "id");
                    Objects.requireNonNull(schema.get("DbImage")).removeField("id");
                }
            }

        } else if (oldVersion == 3) {

            if(schema != null){
                // Version 3 already stores pricing_model, so only from_price and to_price remain
                // to be added.
                if (schema.get("ProductPrice") != null) {
                    Objects.requireNonNull(schema.get("ProductPrice")).addField("from_price", double.class);
                    Objects.requireNonNull(schema.get("ProductPrice")).addField("to_price", double.class);
                }

                if (schema.get("ShippingAddress") != null) {
                    Objects.requireNonNull(schema.get("ShippingAddress")).addField("placeId", String.class);
                    Objects.requireNonNull(schema.get("ShippingAddress")).addField("placeReadable", String.class);
                    Objects.requireNonNull(schema.get("ShippingAddress")).addField("placeUnit", String.class);
                }

                if(schema.get("DbImage") != null){
                    Objects.requireNonNull(schema.get("DbImage"))
                            .addField("id_tmp", String.class)
                            .transform(obj -> obj.setString("id_tmp", String.valueOf(obj.getLong("id"))))
                            .removeField("id")
                            .renameField("id_tmp", "id");
                    Objects.requireNonNull(schema.get("DbImage")).removeField("id");
                }
            }

        } else if (oldVersion == 4) {

            if(schema != null){
                // From version 4, ProductPrice is current and only the address and image changes
                // apply.
                if (schema.get("ShippingAddress") != null) {
                    Objects.requireNonNull(schema.get("ShippingAddress")).addField("placeId", String.class);
                    Objects.requireNonNull(schema.get("ShippingAddress")).addField("placeReadable", String.class);
                    Objects.requireNonNull(schema.get("ShippingAddress")).addField("placeUnit", String.class);
                }

                if(schema.get("DbImage") != null){
                    Objects.requireNonNull(schema.get("DbImage"))
                            .addField("id_tmp", String.class)
                            .transform(obj -> obj.setString("id_tmp", String.valueOf(obj.getLong("id"))))
                            .removeField("id")
                            .renameField("id_tmp", "id");
                    Objects.requireNonNull(schema.get("DbImage")).removeField("id");
                }
            }

        } else if (oldVersion == 5) {

            if(schema != null) {
                // Version 5 needs only the DbImage id conversion.
                if (schema.get("DbImage") != null) {
                    Objects.requireNonNull(schema.get("DbImage"))
                            .addField("id_tmp", String.class)
                            .transform(obj -> obj.setString("id_tmp", String.valueOf(obj.getLong("id"))))
                            .removeField("id")
                            .renameField("id_tmp", "id");
                    Objects.requireNonNull(schema.get("DbImage")).removeField("id");
                }
            }

        } else if (oldVersion == 6) {

            if(schema != null) {
                if (schema.get("DbImage") != null) {
                    // Version 6 only drops DbImage's id field.
                    Objects.requireNonNull(schema.get("DbImage")).removeField("id");
                }
            }

        }
    }

}
