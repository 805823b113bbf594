<Interchange>
  <UNB><UNB01>A</UNB01><UNB02>B</UNB02><UNB03>C</UNB03><UNB04>D</UNB04><UNB05/></UNB>
  <LoopMessage><UNH><UNH01/><UNH02>X</UNH02></UNH><UNT><UNT01/></UNT></LoopMessage>
  <LoopMessage><UNH><UNH01/><UNH02>X</UNH02></UNH><UNT/></LoopMessage>
</Interchange>
