declare namespace h="urn:oaklandsw:rep:hl7v2";
/messages/h:ADT_A01
