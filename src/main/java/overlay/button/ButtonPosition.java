package overlay.button;

public final class ButtonPosition {

  public float size;
  public int x, y;

	public ButtonPosition(float size, int x, int y) {
    this.size = size;
  	this.x = x;
    this.y = y;
	}

  //Basic offsetting: should be in line with phone rotation (ie. the button should stay in place)
  public final void rotate(final int positionRotation, final int currentRotation){
    int x0 = x;
    int y0 = y;

    int xNew = 0;
    int yNew = 0;

    switch (currentRotation - positionRotation){
      case 0: { xNew = x0; yNew = y0; break; }
      case 2:
      case -2: { xNew = -x0; yNew = -y0; break; }
      case 1:
      case -3: { xNew = y0; yNew = -x0; break; }
      case -1:
      case 3: { xNew = -y0; yNew = x0; break; }
    }
    
    x = xNew;
    y = yNew;
  }
}
