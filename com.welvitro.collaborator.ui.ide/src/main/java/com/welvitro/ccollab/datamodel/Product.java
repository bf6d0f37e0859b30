package com.welvitro.ccollab.datamodel;

/** The running product: its name, the view it runs in and what its licence allows. */
public class Product {
    /**
     * A shared, mutable instance: setProductView changes it for every caller.
     */
    public static Product current = new Product();

    /** No licence is installed with this client, so none of the licensed review kinds is allowed. */
    private static final Features UNLICENSED = new Features() {
        public boolean supportsDocumentReview() {
            return false;
        }

        public boolean supportsSpreadsheetReview() {
            return false;
        }

        public boolean supportsImageReview() {
            return false;
        }
    };

    private ProductView productView = ProductView.STANDALONE;

    public String getProductName() {
        return "Collaborator";
    }

    public void setProductView(ProductView view) {
        this.productView = view;
    }

    /**
     * Always the unlicensed set, so every supports method answers false.
     */
    public static Features getFeatures() {
        return UNLICENSED;
    }

    public interface Features {
        boolean supportsDocumentReview();

        boolean supportsSpreadsheetReview();

        boolean supportsImageReview();
    }
}
